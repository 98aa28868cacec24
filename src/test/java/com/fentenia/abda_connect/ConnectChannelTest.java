/*
 * Robolectric tests of the connect channel on MainActivity against a local API server: binding a
 * session token, clearing it, reading routing extras from the launch intent, starting and stopping
 * the call service, the ringback tone, and stored dismissals. Each test starts the server, clears
 * its recorded requests and builds a fresh activity; the connect_push preferences file holds the
 * state checked here.
 */
package com.fentenia.abda_connect;

import static com.fentenia.abda_connect.ConnectTestSupport.TOKEN;
import static com.fentenia.abda_connect.ConnectTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ConnectApiServer;
import unnamed.AppContext;
import unnamed.ConnectPushHelper;
import unnamed.RingbackTone;

@RunWith(RobolectricTestRunner.class)
public class ConnectChannelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the code under test writes to, read directly to check what was
     * stored.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("connect_push", 0);
    private MainActivity activity;
    private ConnectApiServer api;

    @Before
    public void launch() throws Exception {
        api = ConnectApiServer.start();
        // Clearing before each test makes index 0 of received this test's first request.
        api.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void bindStoresAnEncryptedSessionAndRegistersThePushToken() throws Exception {
        String binding = ConnectTestSupport.bind(app);
        assertEquals(TOKEN, ConnectPushHelper.instanceOne.getSessionToken(app));
        // The stored session is Base64 text that decodes to 12 + 64 + 16 = 92 bytes, not the raw
        // token.
        assertEquals(12 + 64 + 16, Base64.decode(prefs.getString("session", ""), 2).length);
        // Both ids are 32 lowercase hex characters.
        assertTrue(binding.matches("[0-9a-f]{32}") && prefs.getString("installation", "").matches("[0-9a-f]{32}"));
        ConnectApiServer.Request request = api.received.get(0);
        assertEquals("push_register", request.action);
        assertEquals(TOKEN, request.bearer);
        // The registered token must equal the device's push token, read here synchronously for
        // comparison.
        assertEquals(FirebaseMessaging.getInstance(AppContext.getInstance()).blockingGetToken(), request.form.get("token"));
        assertEquals(binding, request.form.get("binding"));
        // the same token again keeps the ids
        assertEquals(List.of(true), call(activity, "connect", "bind", Map.of("token", TOKEN)));
        assertEquals(binding, prefs.getString("binding", null));
    }

    @Test
    public void badTokenStoresNothingAndAnUnknownSessionAnswersAnError() throws Exception {
        // A malformed token still answers true but stores no session.
        assertEquals(List.of(true), call(activity, "connect", "bind", Map.of("token", "ABC")));
        assertFalse(prefs.contains("session"));
        // Turning every 0 into f gives a token the server does not know, which answers an error
        // list and stores nothing.
        String other = TOKEN.replace('0', 'f');
        assertEquals("error", ((List) call(activity, "connect", "bind", Map.of("token", other))).get(0));
        assertFalse(prefs.contains("session"));
    }

    @Test
    public void clearWipesTheSession() throws Exception {
        ConnectTestSupport.bind(app);
        assertEquals(List.of(true), call(activity, "connect", "clear", null));
        // clear removes every key in connect_push and stops the call service.
        assertTrue(prefs.getAll().isEmpty());
        assertEquals(ConnectCallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void intentReturnsRoutingExtrasOnceForTheStoredBinding() throws Exception {
        String binding = ConnectTestSupport.bind(app);
        // An intent for another binding is ignored: the reply is a list holding one null.
        activity.setIntent(new Intent().putExtra("connect_action", "answer").putExtra("event", "e1").putExtra("binding", "other"));
        assertEquals(Arrays.asList((Object) null), call(activity, "connect", "intent", null));
        activity.setIntent(new Intent().putExtra("connect_action", "answer").putExtra("event", "e1").putExtra("target", "t").putExtra("binding", binding));
        Map extras = (Map) ((List) call(activity, "connect", "intent", null)).get(0);
        // Missing group and conversation extras come back as empty strings.
        assertEquals(Map.of("connect_action", "answer", "event", "e1", "target", "t", "group", "", "conversation", ""), extras);
        // Reading the intent marks its event dismissed, and a second read of the same intent
        // answers null, so each intent is handled once.
        assertTrue(prefs.contains("dismissed_e1"));
        assertEquals(Arrays.asList((Object) null), call(activity, "connect", "intent", null));
    }

    @Test
    public void activeNeedsTheMicrophoneAndEndedStopsTheCall() throws Exception {
        // Without RECORD_AUDIO, active answers error code microphone with a message and null
        // details.
        assertEquals(Arrays.asList("microphone", "Microphone non autorisé", null), call(activity, "connect", "active", Map.of("room", "r1")));
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        // Once the permission is granted, active starts ConnectCallService with the room extra.
        assertEquals(List.of(true), call(activity, "connect", "active", Map.of("room", "r1", "title", "Alice")));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ConnectCallService.class.getName(), started.getComponent().getClassName());
        assertEquals("r1", started.getStringExtra("room"));
        // The tone is started so that ended can be seen to stop it.
        call(activity, "connect", "ringback_start", null);
        assertEquals(List.of(true), call(activity, "connect", "ended", null));
        // ended releases the ringback tone and stops the call service.
        assertNull(RingbackTone.generator);
        assertEquals(ConnectCallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void ringbackStartsOnceAndStops() throws Exception {
        assertEquals(List.of(true), call(activity, "connect", "ringback_start", null));
        assertNotNull(RingbackTone.generator);
        Object first = RingbackTone.generator;
        // A second start reuses the running generator instead of building another.
        call(activity, "connect", "ringback_start", null);
        assertSame(first, RingbackTone.generator);
        // stop answers true and sets the generator back to null.
        assertEquals(List.of(true), call(activity, "connect", "ringback_stop", null));
        assertNull(RingbackTone.generator);
    }

    @Test
    public void dismissStoresTheDismissal() throws Exception {
        // dismiss stores the key dismissed_ followed by the room.
        assertEquals(List.of(true), call(activity, "connect", "dismiss", Map.of("room", "r9")));
        assertTrue(prefs.contains("dismissed_r9"));
    }
}
