/*
 * Receiver held by the incoming-call screen that finishes it only when the broadcast's room extra
 * equals the screen's current event.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentenia.abda_connect.ConnectIncomingActivity;

import kotlin.jvm.internal.Intrinsics;

/** Closes the incoming-call screen when the ringing for its event has stopped. */
public final class ClosedReceiver extends BroadcastReceiver {
    public final ConnectIncomingActivity activity;

    public ClosedReceiver(ConnectIncomingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // areEqual accepts nulls: a missing room extra matches only a null event, and never
        // throws.
        if (Intrinsics.areEqual(intent.getStringExtra("room"), activity.currentEvent)) {
            activity.finish();
        }
    }
}
