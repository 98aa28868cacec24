/*
 * Runs the foreground service that rings for one incoming call. A start passes only if its binding
 * matches the stored one, the call channel is enabled, the data parses and the event is present
 * and not dismissed. It then replaces any earlier ring, posts the call notification in the
 * foreground, and plays sound and vibration as the channel and ringer mode allow. The static
 * current and the instance fields track the one ring in progress. stopRinging, reached from the
 * timeout, system time limits or onDestroy, ends the ring once and broadcasts RING_CLOSED for the
 * incoming-call screen.
 */
package com.fentenia.abda_connect;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.ConnectPushHelper;
import unnamed.ForegroundCompat;
import unnamed.RingTimeout;
import unnamed.RingtoneHelper;
import unnamed.TaskRunnable;

public final class ConnectRingingService extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String intentBinding = intent == null ? null : intent.getStringExtra("binding");
        SharedPreferences prefs = getSharedPreferences("connect_push", Context.MODE_PRIVATE);
        String currentBinding = prefs.getString("binding", "");

        // A null stored binding is read as ""; an intent with no binding extra (null) never equals
        // it, so the service stops.
        if (!Intrinsics.areEqual(intentBinding, currentBinding != null ? currentBinding : "")) {
            stopSelf();
            return START_NOT_STICKY;
        }

        NotificationManager manager = getSystemService(NotificationManager.class);
        boolean canRing = false;
        if (manager.areNotificationsEnabled()) {
            NotificationChannel channel = manager.getNotificationChannel("connect_calls_v1");
            int importance = NotificationManager.IMPORTANCE_NONE;
            if (channel != null) {
                importance = channel.getImportance();
            }
            // Same rule as ConnectMessagingService: notifications on and channel importance above
            // none (0); a missing channel counts as none.
            canRing = importance > 0;
        }
        if (!canRing) {
            stopSelf();
            return START_NOT_STICKY;
        }

        JSONObject payload;
        try {
            String raw = intent.getStringExtra("data");
            if (raw == null) raw = "{}";
            payload = new JSONObject(raw);
        } catch (Exception ignored) {
            stopSelf();
            return START_NOT_STICKY;
        }

        Iterator<String> keyIterator = payload.keys();
        Sequence keys = SequencesKt.asSequence(keyIterator);
        Map<String, String> data = new LinkedHashMap<String, String>();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            // Every value is flattened to a string with optString, so the map matches the string
            // map ConnectMessagingService sent.
            data.put(key, payload.optString(key));
        }

        String event = data.get("event");
        if (event == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        boolean dismissed = getSharedPreferences("connect_push", Context.MODE_PRIVATE)
                .contains("dismissed_" + event);
        if (dismissed) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (Intrinsics.areEqual(room, event) && current == this) {
            return START_NOT_STICKY; // already ringing this one
        }

        // A new event replaces the current ring: the old timeout, ringtone and vibration stop
        // before the state is reset.
        handler.removeCallbacks(timeoutRunnable);
        try {
            if (ringtone != null) ringtone.stop();
            if (vibrator != null) vibrator.cancel();
        } catch (Exception ignored) {
        }

        room = event;
        binding = ConnectPushHelper.getBindingId(this);
        // Clearing stopped lets stopRinging run again for the new ring.
        stopped = false;
        current = this;
        long elapsed = SystemClock.elapsedRealtime();
        // ringDeadline is in elapsedRealtime milliseconds; if ringTimeoutSeconds gives 30, the
        // deadline is now plus 30000.
        ringDeadline = elapsed + ConnectPushHelper.ringTimeoutSeconds(data) * 1000L;

        // The id comes from the room (the event), so this notification replaces one posted for the
        // same event by the fallback path.
        Notification notification = ConnectPushHelper.buildIncomingCallNotification(this, data, true);
        int sdk = Build.VERSION.SDK_INT;
        // On API 34+ the foreground start goes through ForegroundCompat instead of calling
        // startForeground directly.
        if (sdk >= 34) {
            ForegroundCompat.start(this, ConnectPushHelper.callNotificationId(room), notification);
        } else {
            startForeground(ConnectPushHelper.callNotificationId(room), notification);
        }

        try {
            NotificationChannel channel = getSystemService(NotificationManager.class).getNotificationChannel("connect_calls_v1");
            AudioManager audio = getSystemService(AudioManager.class);
            // The ringtone plays only in normal ringer mode and when the channel has a sound.
            // Looping needs API 28.
            if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && channel.getSound() != null) {
                ringtone = RingtoneManager.getRingtone(this, channel.getSound());
                if (ringtone != null) {
                    AudioAttributes attributes =
                            new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build();
                    ringtone.setAudioAttributes(attributes);
                }
                if (sdk >= 28) {
                    if (ringtone != null) {
                        RingtoneHelper.setLooping(ringtone);
                    }
                }
                if (ringtone != null) {
                    ringtone.play();
                }
            }
            // Vibration needs the channel's vibrate setting and any ringer mode but silent, so
            // vibrate mode still vibrates.
            if (channel.shouldVibrate() && audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                vibrator = getSystemService(Vibrator.class);
                if (vibrator != null) {
                    // Timings start with off: no delay, 500 ms on, 1500 ms off; repeat index 0
                    // loops the whole 2 s cycle until cancelled.
                    VibrationEffect pattern = VibrationEffect.createWaveform(new long[]{0L, 500L, 1500L}, 0);
                    AudioAttributes attributes =
                            new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build();
                    vibrator.vibrate(pattern, attributes);
                }
            }
        } catch (Exception ignored) {
        }

        String jobId = data.get("job_id");
        if (jobId != null) {
            // Reports the ringing state for job_id on its own thread; without a job_id nothing is
            // reported.
            Thread thread = new Thread(new TaskRunnable(this, jobId, "ringing", 0));
            thread.start();
        }

        // The timeout runnable is posted at once on the main handler; stopRinging removes it.
        handler.post(timeoutRunnable);
        return START_NOT_STICKY;
    }

    @Override
    public final void onTimeout(int startId) {
        stopRinging();
    }

    @Override
    public final void onTimeout(int startId, int fgsType) {
        stopRinging();
    }

    public final void stopRinging() {
        // The stopped flag makes this run once per ring, so onDestroy after a timeout does not
        // send a second broadcast.
        if (stopped) return;
        stopped = true;
        handler.removeCallbacks(timeoutRunnable);
        try {
            if (ringtone != null) ringtone.stop();
            if (vibrator != null) vibrator.cancel();
        } catch (Exception ignored) {
        }

        // setPackage limits the broadcast to this app, matching the not-exported receiver in
        // ConnectIncomingActivity; the room tells which call closed.
        sendBroadcast(new Intent("com.fentenia.abda_connect.RING_CLOSED")
                .setPackage(getPackageName())
                .putExtra("room", room));
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    @Override
    public final void onDestroy() {
        stopRinging();
        // Cleared only if it still points here, so a newer instance set as current is left alone.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    /**
     * Main-looper handler used only for timeoutRunnable.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Vibrator vibrator;
    public Ringtone ringtone;
    /**
     * Deadline in elapsedRealtime milliseconds, set per ring in onStartCommand.
     */
    public long ringDeadline;
    /**
     * Event id of the call now ringing; compared with each new start to skip duplicates.
     */
    public String room = "";
    public String binding = "";
    public volatile boolean ringing;
    /**
     * True once this ring has ended; reset to false when a new ring starts.
     */
    public boolean stopped;
    public final RingTimeout timeoutRunnable = new RingTimeout(0, this);

    /**
     * The instance that is ringing; onStartCommand uses it to skip a start for a call that is
     * already ringing.
     */
    public static ConnectRingingService current;
}
