/*
 * Button handler on the incoming-call screen: it builds a PendingIntent for the screen's current
 * event, sends it, then closes the screen.
 */
package unnamed;

import android.app.PendingIntent;
import android.view.View;

import com.fentenia.abda_connect.ConnectIncomingActivity;

/**
 * Kind 0 ("Répondre") opens the app with the answer action for the screen's event, kind 1
 * ("Refuser") sends the decline broadcast. Both close the screen.
 */
public final class ChoiceClickListener implements View.OnClickListener {
    public final int kind;

    public final ConnectIncomingActivity activity;

    public ChoiceClickListener(ConnectIncomingActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The event is read at click time, so it is the one the screen shows now.
        String event = activity.currentEvent;
        PendingIntent target;
        switch (this.kind) {
            case 0:
                target = ConnectPushHelper.buildActivityIntent(activity, "answer", event, Payloads.EMPTY);
                break;
            // Every kind other than 0 declines.
            default:
                target = ConnectPushHelper.buildCallBroadcast(activity, "decline", event);
                break;
        }
        try {
            // A cancelled PendingIntent is ignored; the screen still closes below.
            target.send();
        } catch (PendingIntent.CanceledException ignored) {
        }
        activity.finish();
    }
}
