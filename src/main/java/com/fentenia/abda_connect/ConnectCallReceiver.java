/*
 * Acts on call action broadcasts such as hangup. It drops a broadcast whose binding extra differs
 * from the stored binding id or that has no room, then clears that room's call notification. A
 * hangup action also tells the main activity's method channel and stops ConnectCallService. The
 * remaining work goes to a background task.
 */
package com.fentenia.abda_connect;

import kotlin.jvm.internal.Intrinsics;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.CallEventTask;
import unnamed.ConnectPushHelper;
import unnamed.MethodChannel;

public final class ConnectCallReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String binding = intent.getStringExtra("binding");
        // A missing binding extra (null) only passes if getBindingId also returns null.
        if (!Intrinsics.areEqual(binding, ConnectPushHelper.getBindingId(context))) return;
        String room = intent.getStringExtra("room");
        if (room == null) return;

        ConnectPushHelper.dismissCall(context, room);

        String action = intent.getAction();
        // Only hangup stops the active-call service; every action that passed the checks still
        // runs CallEventTask below.
        if (Intrinsics.areEqual(action, "hangup")) {
            MethodChannel channel = MainActivity.intentChannel;
            // The channel may be null when MainActivity has not set it, so the hangup notice is
            // skipped then.
            if (channel != null) {
                channel.invokeMethod("hangup", room, null);
            }
            context.stopService(new Intent(context, ConnectCallService.class));
        }

        // goAsync lets the work outlive onReceive; the PendingResult goes to the task, which runs
        // on its own thread.
        PendingResult pending = goAsync();
        Thread thread = new Thread(new CallEventTask(context, intent, room, pending));
        thread.start();
    }

    public static final int NO_FLAGS = 0;
}
