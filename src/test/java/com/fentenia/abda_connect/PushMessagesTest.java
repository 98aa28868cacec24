/*
 * Tests ConnectMessagingService's handling of push intents against a freshly bound session and the
 * API server. Each message is a RECEIVE intent carrying the session binding, a kind and an event;
 * it is delivered by starting the service and waiting until the service stops itself. The tests
 * then check what the service left behind: notifications whose ids derive from kind and event,
 * ring services started, and push_received or push_register requests the server recorded. Reports
 * are awaited because they can arrive later, while notifications are checked right after delivery.
 */
package com.fentenia.abda_connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.ConnectApiServer;
import unnamed.ConnectPushHelper;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    private ConnectApiServer api;
    private String binding;

    @Before
    public void bindSession() throws Exception {
        // Each test starts with a new binding and an empty request log; api is then used to read
        // received requests.
        binding = ConnectTestSupport.freshSession(app);
        api = ConnectApiServer.start();
    }

    @Test
    public void missedScheduleAndMessagePostTheirNotificationWithATapIntentToMainActivity() throws Exception {
        deliver(message("missed", "e1", "title", "Ali"));
        // A missed call is posted on the missed channel with the caller as title and a fixed
        // French text.
        assertTap(posted("missed", "e1", "connect_missed_v1", "Ali", "Appel vocal manqué"), "missed", "e1");

        TimeZone zone = TimeZone.getDefault();
        // Algiers is UTC+1 all year, so 05:06Z shows as 06:06; the default zone is restored even
        // if delivery throws.
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Algiers"));
        try {
            deliver(message("schedule", "e2", "title", "Réunion", "body", "Budget", "starts_at", "2025-03-04T05:06:00Z"));
        } finally {
            TimeZone.setDefault(zone);
        }
        // The start time is appended to the body after a middle dot as dd/MM/yyyy HH:mm, and the
        // big text repeats it.
        Notification schedule = posted("schedule", "e2", "connect_meetings_v1", "Réunion", "Budget · 04/03/2025 06:06");
        assertEquals("Budget · 04/03/2025 06:06", schedule.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertTap(schedule, "schedule", "e2");
        // An unparsable starts_at leaves the body as sent.
        deliver(message("schedule", "e3", "title", "Réunion", "body", "Budget", "starts_at", "demain"));
        posted("schedule", "e3", "connect_meetings_v1", "Réunion", "Budget");

        // A group message is titled conversation · sender; the tap intent keeps target and
        // conversation but carries neither the body nor from.
        deliver(message("message", "e4", "title", "Sara", "body", "Salut", "group", "1", "conversation", "Équipe", "target", "t9"));
        Intent tap = assertTap(posted("message", "e4", "connect_messages_v1", "Équipe · Sara", "Salut"), "message", "e4");
        assertEquals("t9", tap.getStringExtra("target"));
        assertEquals("Équipe", tap.getStringExtra("conversation"));
        assertFalse(tap.hasExtra("body") || tap.hasExtra("from"));
        // Without group, the title is just the sender.
        deliver(message("message", "e5", "title", "Sara", "body", "Salut"));
        posted("message", "e5", "connect_messages_v1", "Sara", "Salut");
    }

    @Test
    public void callRingsOrIsReportedBlockedOrFallback() throws Exception {
        // A call starts ConnectRingingService with the binding and the message as JSON, without
        // from, and reports received.
        deliver(message("call", "e6", "job_id", "j6", "title", "Ali"));
        Intent ring = shadowOf(app).getNextStartedService();
        assertEquals(ConnectRingingService.class.getName(), ring.getComponent().getClassName());
        assertEquals(binding, ring.getStringExtra("binding"));
        JSONObject data = new JSONObject(ring.getStringExtra("data"));
        assertTrue(data.getString("event").equals("e6") && !data.has("from"));
        awaitReport("j6", "received");

        // With notifications disabled the call is not rung and is reported as blocked.
        shadowOf(manager).setNotificationsEnabled(false);
        deliver(message("call", "e7", "job_id", "j7"));
        awaitReport("j7", "blocked");
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(manager).setNotificationsEnabled(true);
        // A service built by hand with a base context whose startForegroundService throws, so the
        // ring cannot start; handleIntent then posts the call notification itself and reports
        // fallback.
        ConnectMessagingService service = new ConnectMessagingService();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(service, new ContextWrapper(app) {
            @Override
            public ComponentName startForegroundService(Intent intent) {
                throw new IllegalStateException("start not allowed");
            }
        });
        service.handleIntent(message("call", "e8", "job_id", "j8"));
        Notification fallback = shadowOf(manager).getNotification(ConnectPushHelper.callNotificationId("e8"));
        assertEquals("connect_calls_v1", fallback.getChannelId());
        awaitReport("j8", "fallback");
    }

    @Test
    public void cancelDismissesTheCallAndALaterCallIsReportedCancelled() throws Exception {
        int id = ConnectPushHelper.callNotificationId("e9");
        // A call notification already showing for e9 is removed by the cancel, and a later call
        // for the same event is reported cancelled without ringing.
        manager.notify(id, new Notification.Builder(app, "connect_calls_v1").setSmallIcon(R.drawable.ic_connect_call).build());
        deliver(message("cancel", "e9"));
        assertNull(shadowOf(manager).getNotification(id));
        deliver(message("call", "e9", "job_id", "j9"));
        awaitReport("j9", "cancelled");
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void wrongBindingOrNoSessionDropsTheMessage() throws Exception {
        // Waiting for j11's report first means any report for j10 would already have been
        // recorded.
        deliver(message("missed", "e10", "job_id", "j10", "binding", "other"));
        deliver(message("unknown", "e11", "job_id", "j11"));
        awaitReport("j11", "received");
        assertTrue(api.received.stream().noneMatch(request -> "j10".equals(request.form.get("job_id"))));
        // With the stored session removed, the next message posts nothing.
        app.getSharedPreferences("connect_push", 0).edit().remove("session").commit();
        deliver(message("missed", "e12"));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void newTokenIsRegistered() throws Exception {
        // A NEW_TOKEN intent registers the new token with the current binding as the first
        // request.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-2"));
        ConnectApiServer.Request request = api.received.get(0);
        assertEquals("push_register", request.action);
        assertEquals("token-2", request.form.get("token"));
        assertEquals(binding, request.form.get("binding"));
    }

    @Test
    public void incomingCallNotificationHasDeclineThenAnswerTheFullScreenIntentAndTheTimeout() {
        // A created service supplies the Context needed to build the notification.
        Service service = Robolectric.buildService(ConnectMessagingService.class).create().get();
        Notification call = ConnectPushHelper.buildIncomingCallNotification(service, Map.of("event", "e13", "title", "Ali"), false);
        // Decline comes first and goes to ConnectCallReceiver; answer's action names the event;
        // the full-screen intent opens ConnectIncomingActivity; the notification times out after
        // 45 seconds.
        assertEquals(2, call.actions.length);
        Intent decline = shadowOf(call.actions[0].actionIntent).getSavedIntent();
        assertEquals(ConnectCallReceiver.class.getName(), decline.getComponent().getClassName());
        assertEquals("decline", decline.getAction());
        assertEquals("connect.answer.e13", shadowOf(call.actions[1].actionIntent).getSavedIntent().getAction());
        Intent screen = shadowOf(call.fullScreenIntent).getSavedIntent();
        assertEquals(ConnectIncomingActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(45000, call.getTimeoutAfter());
        assertEquals("connect_calls_v1", call.getChannelId());
    }

    /**
     * pairs alternate key and value and must be even in count; later puts replace the defaults,
     * such as binding.
     */
    private Intent message(String kind, String event, String... pairs) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "sender").putExtra("binding", binding).putExtra("kind", kind).putExtra("event", event);
        for (int i = 0; i < pairs.length; i += 2) {
            intent.putExtra(pairs[i], pairs[i + 1]);
        }
        return intent;
    }

    private void deliver(Intent intent) throws InterruptedException {
        // startCommand(0, 1) runs onStartCommand with start id 1; the service stops itself when
        // done, which can be after this returns.
        ServiceController<ConnectMessagingService> controller =
                Robolectric.buildService(ConnectMessagingService.class, intent).create().startCommand(0, 1);
        ConnectTestSupport.await(() -> shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }

    private Notification posted(String kind, String event, String channel, String title, String text) {
        // Matches the notification id rule: 10000 plus the hash of kind:event masked to 30 bits,
        // which keeps it non-negative and below 10000 + 2^30.
        Notification notification = shadowOf(manager).getNotification(10000 + ((kind + ":" + event).hashCode() & 0x3fffffff));
        assertNotNull(kind + " " + event, notification);
        assertEquals(channel, notification.getChannelId());
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return notification;
    }

    private Intent assertTap(Notification notification, String action, String event) {
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap action is connect.<kind>.<event>, so every notification gets a distinct tap
        // intent.
        assertEquals("connect." + action + "." + event, tap.getAction());
        assertEquals(binding, tap.getStringExtra("binding"));
        return tap;
    }

    /**
     * Waits up to ten seconds for a push_received request with this job id and status.
     */
    private void awaitReport(String jobId, String status) throws InterruptedException {
        ConnectTestSupport.await(() -> api.received.stream().anyMatch(request -> request.action.equals("push_received")
                && jobId.equals(request.form.get("job_id")) && status.equals(request.form.get("status"))));
    }
}
