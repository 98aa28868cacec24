/*
 * Helpers that run the app's channels and session binding the way the host app would. bind allows
 * TOKEN on the API server and binds it through a launched MainActivity's connect channel. call
 * delivers one method call and spins the main looper until the reply callback fires. await is the
 * bounded loop both rely on. freshSession clears the server before binding and empties its request
 * log afterwards.
 */
package com.fentenia.abda_connect;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.core.content.FileProvider;

import device.AndroidKeyStoreStandIn;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import server.ConnectApiServer;
import unnamed.MethodCall;

/** Runs the app as its host would: channels reached as Dart reaches them, sessions bound through the connect channel. */
public final class ConnectTestSupport {
    /**
     * The token bind sends and the API server is told to accept.
     */
    public static final String TOKEN = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";

    /** Binds TOKEN through a launched MainActivity's connect channel; returns the binding id. */
    public static String bind(Context context) throws Exception {
        ConnectApiServer.start().allow(TOKEN);
        Map<String, Object> args = new HashMap<>();
        args.put("token", TOKEN);
        Object reply = call(Robolectric.buildActivity(MainActivity.class).setup().get(), "connect", "bind", args);
        // Success is exactly the one-element list [true]; any other envelope, such as an error
        // triple, fails with the reply in the message.
        if (!List.of(true).equals(reply)) {
            throw new AssertionError("bind answered " + reply);
        }
        // The id is read back from the connect_push preferences, not from the reply, so it is null
        // if nothing was stored.
        return context.getSharedPreferences("connect_push", 0).getString("binding", null);
    }

    /** A fresh API stand-in and a bound session, with the stand-in's record of the bind dropped. */
    public static String freshSession(Context context) throws Exception {
        ConnectApiServer api = ConnectApiServer.start();
        api.clear();
        String binding = bind(context);
        // Dropping the bind's own requests lets callers read received.get(0) as their first
        // request.
        api.received.clear();
        return binding;
    }

    /** Delivers a method call on channel abda_connect/NAME and waits (bounded) for the envelope reply. */
    public static Object call(MainActivity activity, String channel, String method, Object args) throws Exception {
        AndroidKeyStoreStandIn.install();
        AtomicReference<Object> reply = new AtomicReference<>();
        // Completion is marked by this flag rather than by reply.get() != null, so a null reply
        // still ends the wait.
        boolean[] answered = {false};
        activity.messenger.deliver("abda_connect/" + channel, new MethodCall(method, args), value -> {
            reply.set(value);
            answered[0] = true;
        });
        await(() -> answered[0]);
        return reply.get();
    }

    /** FileProvider keeps its roots in a static map, but each test has its own cache dir. */
    public static void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs posted main-thread work, such as the reply callback, before each
            // check; the sleep lets other threads advance between passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }
}
