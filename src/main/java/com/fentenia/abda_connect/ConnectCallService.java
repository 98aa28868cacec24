/*
 * Runs the ongoing-call foreground service. Each start carrying a room clears that room's ringing
 * notification and posts an ongoing call notification with a hangup action and a tap target.
 * Stopping the service undoes the audio routing and removes the notification.
 */
package com.fentenia.abda_connect;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;

import unnamed.CallPerson;
import unnamed.CallNotificationStyle;
import unnamed.ConnectPushHelper;
import unnamed.NotificationCompatBuilder;
import unnamed.Payloads;
import unnamed.RingbackTone;

public final class ConnectCallService extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String room = intent.getStringExtra("room");
            // Without a room, startForeground is never called and the start only returns
            // START_NOT_STICKY.
            if (room != null) {
                ConnectPushHelper.createNotificationChannels(this);
                // Clears the incoming-call notification for this room so it does not stay next to
                // the ongoing one.
                ConnectPushHelper.dismissCall(this, room);

                String extra = intent.getStringExtra("title");
                if (extra == null) {
                    extra = "Appel audio";
                }
                CallPerson person = new CallPerson();
                person.name = extra;
                person.isBot = false;

                // Uses the "connect_active_v1" channel; createNotificationChannels above runs
                // first so the channel exists before posting.
                NotificationCompatBuilder builder = new NotificationCompatBuilder(this, "connect_active_v1");
                Notification base = builder.notification;
                base.icon = R.drawable.ic_connect_call;
                builder.contentTitle = NotificationCompatBuilder.limitCharSequenceLength(extra);
                builder.contentText = NotificationCompatBuilder.limitCharSequenceLength("Appel en cours · Nova Link");

                PendingIntent hangupIntent =
                        ConnectPushHelper.buildCallBroadcast(this, "hangup", room);
                // The hangup action sends the "hangup" broadcast that ConnectCallReceiver handles,
                // which in turn stops this service.
                builder.setStyle(new CallNotificationStyle(2, person, hangupIntent, null, null));

                PendingIntent contentIntent =
                        ConnectPushHelper.buildActivityIntent(this, "active", room, Payloads.EMPTY);
                builder.contentIntent = contentIntent;
                builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
                base.when = System.currentTimeMillis();
                builder.ongoing = true;
                builder.visibility = Notification.VISIBILITY_PRIVATE;
                Notification notification = builder.build();

                // The fixed id 8001 means a new start replaces the previous ongoing-call
                // notification instead of adding a second one.
                startForeground(8001, notification);
            }
        }
        // START_NOT_STICKY: if the process is killed the service is not recreated, since a call
        // cannot resume without a fresh intent.
        return Service.START_NOT_STICKY;
    }

    @Override
    public final void onDestroy() {
        RingbackTone.stop();

        AudioManager audio = getSystemService(AudioManager.class);

        // API 31+ routes audio through a chosen communication device, so it is cleared; older
        // versions only turn the speakerphone off.
        if (Build.VERSION.SDK_INT >= 31) {
            audio.clearCommunicationDevice();
        } else {
            audio.setSpeakerphoneOn(false);
        }
        stopForeground(Service.STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }
}
