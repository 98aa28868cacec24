// Stand-in for a Firebase messaging runnable: kind 11 fetches the messaging token into the
// completion source, or the failure that stopped it.
package unnamed;

import com.google.firebase.messaging.FirebaseMessaging;

public final class ActionRunnable implements Runnable {
    public final int kind;
    public final FirebaseMessaging messaging;
    public final TaskCompletionSource source;

    public ActionRunnable(int kind, FirebaseMessaging messaging, TaskCompletionSource source) {
        this.kind = kind;
        this.messaging = messaging;
        this.source = source;
    }

    @Override
    public void run() {
        if (kind != 11) {
            return;
        }
        try {
            source.setResult(messaging.blockingGetToken());
        } catch (Exception e) {
            source.setException(e);
        }
    }
}
