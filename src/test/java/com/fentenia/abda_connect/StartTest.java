/*
 * Robolectric tests of MainActivity's startup wiring: four method channels and an audio router,
 * the static intent channel, the "open" method that launches JawalActivity for an account, and
 * forwarding of new intents to the app side. ConnectTestSupport.call invokes a channel method on
 * the activity and returns the reply it produced.
 */
package com.fentenia.abda_connect;

import static com.fentenia.abda_connect.ConnectTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchRegistersFourChannelsAndTheAudioRouter() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String channel : new String[]{"jawal", "audio", "connect", "documents"}) {
            // An unknown method gets a null reply on each channel; the channel name is the
            // assertion message so a failure shows which one.
            assertNull(channel, call(activity, channel, "unknown", null));
        }
        assertNotNull(activity.audioRouter);
        assertEquals("abda_connect/connect", MainActivity.intentChannel.name);
    }

    @Test
    public void openStartsThePortalOnlyForAValidAccount() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A successful reply is a one-element list holding null, and the account reaches the
        // started activity as the "account" extra.
        assertEquals(Arrays.asList((Object) null), call(activity, "jawal", "open", Map.of("user", "123")));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(JawalActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("123", started.getStringExtra("account"));
        List<Object> refused = Arrays.asList("jawal", "Compte indisponible", null);
        // Refused cases: "0", a leading zero, 20 digits, and no user at all; each gets the
        // three-element error reply of code, message and null details.
        for (Object user : new Object[]{"0", "007", "12345678901234567890", null}) {
            assertEquals(String.valueOf(user), refused, call(activity, "jawal", "open", user == null ? Map.of() : Map.of("user", user)));
        }
        // None of the refused calls may start an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void newIntentIsSentToDart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = new Intent("connect.answer.r1");
        // onNewIntent must replace the activity's intent and send an "intent" call on the connect
        // channel, checked as the last recorded message.
        activity.onNewIntent(intent);
        assertEquals(intent, activity.getIntent());
        Object[] sent = activity.messenger.sent.get(activity.messenger.sent.size() - 1);
        assertEquals("abda_connect/connect", sent[0]);
        assertEquals("intent", ((MethodCall) sent[1]).method);
    }
}
