/*
 * Robolectric tests of audio routing: select and clear on the audio channel against AudioRouter's
 * delayed toggle, the switcher and handler thread of AudioRoutingController, and
 * WiredHeadsetDevice equality. Messages go through the activity's messenger with replies collected
 * in a list, and the main looper is advanced by hand so the 50 ms toggle delay can be seen. offer
 * gives the fake audio manager one available device per test.
 */
package com.fentenia.abda_connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

import unnamed.AudioDevice;
import unnamed.AudioRoutingController;
import unnamed.DeviceChangeListener;
import unnamed.DevicePreference;
import unnamed.HandlerTask;
import unnamed.MethodCall;
import unnamed.ModernAudioSwitcher;
import unnamed.TaskRunnable;
import unnamed.WiredHeadsetDevice;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    @Test
    public void selectRoutesSpeakerOnceAndClearResets() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Without an offered speaker the toggle would find nothing to route, and
        // getCommunicationDevice would stay null.
        offer(audio, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
        List<Object> first = new ArrayList<>();
        send(activity, "select", true, first);
        // The first select still holds the waiting reply, so a second one is answered at once with
        // an error list whose code is busy.
        assertEquals("busy", ((List) send(activity, "select", false, new ArrayList<>()).get(0)).get(0));
        // At 49 ms the toggle has not run; one more millisecond reaches the 50 ms delay.
        idle(49);
        assertTrue(first.isEmpty());
        idle(1);
        assertEquals(Collections.singletonList(true), first.get(0));
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, audio.getCommunicationDevice().getType());
        // clear answers true at once and drops the communication device through the router's
        // reset.
        assertEquals(Collections.singletonList(true), send(activity, "clear", null, new ArrayList<>()).get(0));
        assertNull(audio.getCommunicationDevice());
        // A clear before the delay ends cancels the toggle and frees the router.
        List<Object> cancelled = send(activity, "select", true, new ArrayList<>());
        send(activity, "clear", null, new ArrayList<>());
        idle(50);
        // The reset answered the cancelled select false, and the toggle that ran later saw a stale
        // sequence and changed nothing.
        assertEquals(Collections.singletonList(false), cancelled.get(0));
        assertNull(audio.getCommunicationDevice());
        // A new select is accepted afterwards, which shows the waiting reply was freed.
        List<Object> again = send(activity, "select", true, new ArrayList<>());
        idle(50);
        assertEquals(Collections.singletonList(true), again.get(0));
    }

    @Test
    public void switcherIsBuiltOncePerControllerAndStopped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = context.getSystemService(AudioManager.class);
        offer(audio, AudioDeviceInfo.TYPE_WIRED_HEADSET);
        AudioRoutingController controller = new AudioRoutingController(context);
        List<AudioDevice> told = new ArrayList<>();
        DevicePreference headset = new DevicePreference(Collections.singletonList(new WiredHeadsetDevice()));
        // TaskRunnable kind 7 starts the controller with a wired headset preference and a listener
        // that records each chosen device.
        new TaskRunnable(controller, (DeviceChangeListener) told::add, headset, 7).run();
        Object first = controller.switcher;
        assertTrue(first instanceof ModernAudioSwitcher && controller.started);
        assertEquals(AudioDeviceInfo.TYPE_WIRED_HEADSET, audio.getCommunicationDevice().getType());
        assertEquals(Collections.singletonList(new WiredHeadsetDevice()), told);
        // A second start, even with an empty preference, keeps the same switcher and route.
        new TaskRunnable(controller, (DeviceChangeListener) told::add, new DevicePreference(Collections.emptyList()), 7).run();
        assertSame(first, controller.switcher);
        assertEquals(AudioDeviceInfo.TYPE_WIRED_HEADSET, audio.getCommunicationDevice().getType());
        // HandlerTask kind 1 stops routing but leaves the handler thread alive for a later start.
        new HandlerTask(controller, 1).run();
        assertNull(controller.switcher);
        assertFalse(controller.started);
        assertNull(audio.getCommunicationDevice());
        assertTrue(controller.handlerThread.isAlive());
        // Starting after a stop builds a new switcher instance.
        new TaskRunnable(controller, (DeviceChangeListener) told::add, headset, 7).run();
        assertNotSame(first, controller.switcher);
        assertEquals(AudioDeviceInfo.TYPE_WIRED_HEADSET, audio.getCommunicationDevice().getType());
        // Kind 0 ends the handler thread; join waits up to 5 seconds for it to exit.
        new HandlerTask(controller, 0).run();
        controller.handlerThread.join(5000);
        assertFalse(controller.handlerThread.isAlive());
    }

    @Test
    public void wiredHeadsetsAreAllEqual() {
        WiredHeadsetDevice headset = new WiredHeadsetDevice();
        // Two separate instances compare equal and share a hash code.
        assertEquals(headset, new WiredHeadsetDevice());
        assertEquals(headset.hashCode(), new WiredHeadsetDevice().hashCode());
        assertEquals("WiredHeadset(name=Wired Headset)", headset.toString());
        // Another AudioDevice type with the same name is not equal, so equality also depends on
        // the class.
        assertNotEquals(headset, new AudioDevice() {
            @Override
            public String getName() {
                return "Wired Headset";
            }
        });
    }

    private static void offer(AudioManager audio, int type) {
        // Replaces the shadow's list, so exactly one device of the given type is available.
        shadowOf(audio).setAvailableCommunicationDevices(Arrays.asList(AudioDeviceInfoBuilder.newBuilder().setType(type).build()));
    }

    private static List<Object> send(MainActivity activity, String method, Object speaker, List<Object> replies) {
        // A null speaker sends no arguments, as clear needs none; otherwise the map holds the
        // speaker flag.
        Object arguments = speaker == null ? null : Collections.singletonMap("speaker", speaker);
        // Replies are appended to the list, so an empty list means no reply has arrived yet.
        activity.messenger.deliver("abda_connect/audio", new MethodCall(method, arguments), replies::add);
        return replies;
    }

    private static void idle(long millis) {
        // Runs every main looper task due within the given time while moving its clock forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
