/*
 * Robolectric tests for incoming-call handling: a foreground ringing service started with a
 * binding extra and a JSON "data" extra, the incoming-call screen, the call broadcast receiver and
 * the ongoing call service. Setup creates a fresh session whose binding every intent carries, and
 * starts a local ConnectApiServer whose received requests tests poll to see reports. Simulated
 * time moves only when the main looper is idled, so the ring deadlines are checked by idling just
 * short of and just past them. Shared helpers build ring intents from an event plus key/value
 * pairs, and assertClosed checks every effect expected when a ring ends.
 */
package com.fentenia.abda_connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.ConnectApiServer;
import unnamed.ConnectPushHelper;
import unnamed.MethodChannel;
import unnamed.MessageChannelHost;
import unnamed.MethodCall;
import unnamed.RingbackTone;

@RunWith(RobolectricTestRunner.class)
public class RingingTest {
    /**
     * Broadcast action that announces a ring has ended; its "room" extra names the call, and tests
     * both send it to the screen and look for it after the service stops.
     */
    private static final String RING_CLOSED = "com.fentenia.abda_connect.RING_CLOSED";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = app.getSystemService(AudioManager.class);
    private ConnectApiServer api;
    /**
     * Binding of the current session; tests compare it with request form fields, and a screen
     * given any other binding must finish at once.
     */
    private String binding;

    @Before
    public void bindSession() throws Exception {
        binding = ConnectTestSupport.freshSession(app);
        api = ConnectApiServer.start();
        ConnectPushHelper.createNotificationChannels(app);
        // Gives every media source a 600000 ms duration and no preparation delay, so the looping
        // ringtone can prepare and keep playing through the 46 simulated seconds of the first
        // test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // A non-zero ring volume in normal ringer mode is the case where a ringtone object exists;
        // the second test switches to vibrate mode and then expects none.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    }

    @Test
    public void callRingsInTheForegroundUntilItsDeadline() throws Exception {
        ConnectRingingService service = ring("r1", "job_id", "j1").get();
        assertEquals(ConnectPushHelper.callNotificationId("r1"), shadowOf(service).getLastForegroundNotificationId());
        assertEquals("connect_calls_v1", shadowOf(service).getLastForegroundNotification().getChannelId());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE, service.getForegroundServiceType());
        assertTrue(service.ringtone.isPlaying() && service.ringtone.isLooping());
        assertTrue(shadowOf(vibrator()).isVibrating());
        // Polled rather than asserted at once because the push_received report, with the job_id
        // taken from the data JSON and status "ringing", reaches the server asynchronously.
        ConnectTestSupport.await(() -> api.received.stream().anyMatch(request -> request.action.equals("push_received")
                && "j1".equals(request.form.get("job_id")) && "ringing".equals(request.form.get("status"))));

        // With no ring_seconds in the data, the ring is still in the foreground at 44 s and closed
        // by 46 s, so the default deadline lies between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(44));
        assertFalse(shadowOf(service).isForegroundStopped());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertClosed(service, "r1");
        assertFalse(service.ringtone.isPlaying() || shadowOf(vibrator()).isVibrating());
    }

    @Test
    public void ringStopsOnDismissOfItsRoomAndOnTimeoutAndARepeatedStartDoesNotRestart() {
        // Vibrate mode: the service must leave ringtone null yet still vibrate.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        ServiceController<ConnectRingingService> controller = ring("r2");
        ConnectRingingService service = controller.get();
        assertNull(service.ringtone);
        assertTrue(shadowOf(vibrator()).isVibrating());
        // The deadline is read before 5 s pass; a second start command with the same room and
        // startId 2 must leave it unchanged, so a repeated start does not restart the timer.
        long deadline = service.ringDeadline;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.withIntent(ringIntent("r2")).startCommand(0, 2);
        assertEquals(deadline, service.ringDeadline);

        // Dismissing another room (r9) must not stop this ring; only dismissing r2 closes it.
        ConnectPushHelper.dismissCall(app, "r9");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(service).isForegroundStopped());
        ConnectPushHelper.dismissCall(app, "r2");
        shadowOf(Looper.getMainLooper()).idle();
        assertClosed(service, "r2");

        // A new service is started for r3 so the timeout path is checked on its own; onTimeout
        // with the short-service type must close it the same way a dismiss does.
        ConnectRingingService timedOut = ring("r3").get();
        timedOut.onTimeout(1, ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
        assertClosed(timedOut, "r3");
    }

    @Test
    public void incomingScreenShowsTheCallAndAnswersOrDeclines() {
        // Extra pairs after the event become fields of the data JSON; in the screen's root layout,
        // child 1 shows the title, child 2 the body, child 3 answers and child 4 declines.
        ConnectIncomingActivity answered = screen(binding, "i1", "title", "Ali", "body", "Appel de Ali").setup().get();
        assertEquals("Ali", ((TextView) child(answered, 1)).getText().toString());
        assertEquals("Appel de Ali", ((TextView) child(answered, 2)).getText().toString());
        // Answering opens MainActivity with connect_action "answer" and the event as "event", then
        // finishes the screen.
        child(answered, 3).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("answer", opened.getStringExtra("connect_action"));
        assertEquals("i1", opened.getStringExtra("event"));
        assertTrue(answered.isFinishing());

        ConnectIncomingActivity declined = screen(binding, "i2").setup().get();
        // Declining sends an explicit broadcast to ConnectCallReceiver with action "decline" and
        // the event as "room", then finishes.
        child(declined, 4).performClick();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent decline = broadcasts.get(broadcasts.size() - 1);
        assertEquals(ConnectCallReceiver.class.getName(), decline.getComponent().getClassName());
        assertEquals("decline", decline.getAction());
        assertEquals("i2", decline.getStringExtra("room"));
        assertTrue(declined.isFinishing());
    }

    @Test
    public void incomingScreenClosesOnRingClosedAndTimeoutAndFinishesAtOnceForOtherCalls() {
        ConnectIncomingActivity closed = screen(binding, "i3").setup().get();
        // A RING_CLOSED broadcast for another room (i4) is ignored; only the one naming i3
        // finishes this screen.
        app.sendBroadcast(new Intent(RING_CLOSED).setPackage(app.getPackageName()).putExtra("room", "i4"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(closed.isFinishing());
        app.sendBroadcast(new Intent(RING_CLOSED).setPackage(app.getPackageName()).putExtra("room", "i3"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed.isFinishing());

        // ring_seconds of 20 makes the screen finish between 19 and 21 simulated seconds.
        ConnectIncomingActivity timed = screen(binding, "i5", "ring_seconds", "20").setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertFalse(timed.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(timed.isFinishing());

        // The screen finishes as soon as it is created when the binding differs from the session,
        // when its room was already dismissed, or when no "session" entry is left in the
        // connect_push preferences.
        assertTrue(screen("other", "i6").setup().get().isFinishing());
        ConnectPushHelper.dismissCall(app, "i7");
        assertTrue(screen(binding, "i7").setup().get().isFinishing());
        app.getSharedPreferences("connect_push", 0).edit().remove("session").commit();
        assertTrue(screen(binding, "i8").setup().get().isFinishing());
    }

    @Test
    public void callReceiverDismissesReportsAndOnHangupTellsDartAndStopsTheCallService() throws Exception {
        MessageChannelHost host = new MessageChannelHost();
        // A MethodChannel over a recording host, so a message the receiver sends to the app lands
        // in host.sent as an array whose second element is the MethodCall.
        MainActivity.intentChannel = new MethodChannel(host, "abda_connect/connect");
        while (shadowOf(app).getNextStoppedService() != null) {
            // the stop made by bind's clearSession
        }
        // The registered ConnectCallReceiver instance is needed to reach the pending result it
        // holds while it works asynchronously.
        BroadcastReceiver receiver = shadowOf(app).getRegisteredReceivers().stream()
                .map(wrapper -> wrapper.broadcastReceiver).filter(r -> r instanceof ConnectCallReceiver).findFirst().get();

        callBroadcast("hangup", "c1", binding);
        // The pending result is captured right after the broadcast; its future completing shows
        // the receiver finished its asynchronous work after reporting.
        ShadowBroadcastPendingResult pending = Shadow.extract(shadowOf(receiver).getOriginalPendingResult());
        awaitCallReport("call_hangup", "c1");
        ConnectTestSupport.await(() -> pending.getFuture().isDone());
        // A dismissed_<room> entry in connect_push marks the room as dismissed.
        assertTrue(app.getSharedPreferences("connect_push", 0).contains("dismissed_c1"));
        MethodCall told = (MethodCall) host.sent.get(0)[1];
        assertEquals("hangup", told.method);
        assertEquals("c1", told.arguments);
        // Only hangup stops ConnectCallService and tells the app; the decline below adds no
        // message (size stays 1) and stops nothing.
        assertEquals(ConnectCallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        callBroadcast("decline", "c2", binding);
        awaitCallReport("call_decline", "c2");
        assertTrue(app.getSharedPreferences("connect_push", 0).contains("dismissed_c2"));
        assertEquals(1, host.sent.size());
        assertNull(shadowOf(app).getNextStoppedService());

        // With a binding that is not the session's, the receiver records no dismissal.
        callBroadcast("decline", "c3", "other");
        assertFalse(app.getSharedPreferences("connect_push", 0).contains("dismissed_c3"));
    }

    @Test
    public void callServicePostsTheOngoingCallAndOnDestroyStopsRingbackAndResetsAudio() throws Exception {
        // Started with room c4; its foreground notification uses id 8001, and the first action's
        // PendingIntent carries a "hangup" intent for that room.
        ServiceController<ConnectCallService> controller = Robolectric.buildService(ConnectCallService.class,
                new Intent().putExtra("room", "c4").putExtra("title", "Ali")).create().startCommand(0, 1);
        ConnectCallService service = controller.get();
        assertEquals(8001, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Intent hangup = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals("hangup", hangup.getAction());
        assertEquals("c4", hangup.getStringExtra("room"));

        // Starts the ringback tone through the connect channel, then routes audio to a speaker, so
        // destroying the service must undo both.
        ConnectTestSupport.call(Robolectric.buildActivity(MainActivity.class).setup().get(), "connect", "ringback_start", null);
        AudioDeviceInfo speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build();
        // The speaker must first be listed as available for setCommunicationDevice to accept it.
        shadowOf(audio).addAvailableCommunicationDevice(speaker, false);
        assertTrue(audio.setCommunicationDevice(speaker));
        controller.destroy();
        assertNull(RingbackTone.generator);
        assertNull(audio.getCommunicationDevice());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    /**
     * pairs alternate key and value, so ("r1", "job_id", "j1") yields the data
     * {"event":"r1","job_id":"j1"}; an odd count throws ArrayIndexOutOfBoundsException, and a pair
     * keyed "event" overrides the event.
     */
    private Intent ringIntent(String event, String... pairs) {
        Map<String, String> data = new HashMap<>();
        data.put("event", event);
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        return new Intent(app, ConnectRingingService.class).putExtra("binding", binding)
                .putExtra("data", new JSONObject(data).toString());
    }

    private ServiceController<ConnectRingingService> ring(String event, String... pairs) {
        // Creates the service and delivers one start command with flags 0 and startId 1.
        return Robolectric.buildService(ConnectRingingService.class, ringIntent(event, pairs)).create().startCommand(0, 1);
    }

    private ActivityController<ConnectIncomingActivity> screen(String screenBinding, String event, String... pairs) {
        // Reuses the ring extras but retargets the intent at the screen and replaces the binding,
        // so tests can pass a foreign one.
        Intent intent = ringIntent(event, pairs).setClass(app, ConnectIncomingActivity.class).putExtra("binding", screenBinding);
        return Robolectric.buildActivity(ConnectIncomingActivity.class, intent);
    }

    private View child(ConnectIncomingActivity activity, int index) {
        // The content view's first child is the screen's root ViewGroup; index counts within that
        // root.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    private Vibrator vibrator() {
        return app.getSystemService(Vibrator.class);
    }

    /**
     * A ring is closed only if RING_CLOSED was broadcast for its room, the foreground state ended
     * with its notification removed, and the service stopped itself.
     */
    private void assertClosed(ConnectRingingService service, String room) {
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> RING_CLOSED.equals(intent.getAction()) && room.equals(intent.getStringExtra("room"))));
        assertTrue(shadowOf(service).isForegroundStopped() && shadowOf(service).getNotificationShouldRemoved());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private void callBroadcast(String action, String room, String callBinding) {
        // Explicit intent to ConnectCallReceiver; idling the looper lets onReceive run before the
        // helper returns.
        app.sendBroadcast(new Intent(app, ConnectCallReceiver.class).setAction(action).putExtra("room", room)
                .putExtra("binding", callBinding));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitCallReport(String action, String room) throws InterruptedException {
        // Waits for a request with this action and room that also carries the current session's
        // binding.
        ConnectTestSupport.await(() -> api.received.stream().anyMatch(request -> request.action.equals(action)
                && room.equals(request.form.get("room")) && binding.equals(request.form.get("binding"))));
    }
}
