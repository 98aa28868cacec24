/*
 * Posts the broadcast's action to the API with the room and the stored binding id, then finishes
 * the broadcast's pending result whatever happened.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Reports a call broadcast's action ("decline", "hangup") for its room to the API as
 * "call_" + action, then finishes the broadcast. Reporting is best effort.
 */
public final class CallEventTask implements Runnable {
    public final Context context;

    public final Intent intent;

    public final String room;

    /**
     * The goAsync result of the receiver that created this task; it is finished exactly once, in
     * run.
     */
    public final BroadcastReceiver.PendingResult pending;

    public CallEventTask(Context context, Intent intent, String room, BroadcastReceiver.PendingResult pending) {
        this.context = context;
        this.intent = intent;
        this.room = room;
        this.pending = pending;
    }

    @Override
    public final void run() {
        try {
            // The action name comes from the intent, e.g. action decline posts call_decline.
            ConnectPushHelper.instanceOne.postApi(context, "call_" + intent.getAction(),
                    MapsKt.mapOf(new Pair("room", room), new Pair("binding", ConnectPushHelper.getBindingId(context))));
        } catch (Exception ignored) {
            // reporting the action is best effort
        } finally {
            // Finishing in finally releases the broadcast even when posting throws, so the
            // receiver is never left open.
            pending.finish();
        }
    }
}
