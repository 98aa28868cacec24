/*
 * Runnable that finishes the activity when kind is 1, for posting to a handler; other kinds do
 * nothing.
 */
package unnamed;

import android.app.Activity;

/** Kind 1 closes the activity. */
public final class TimeoutRunnable implements Runnable {
    public final int kind;

    public final Activity activity;

    public TimeoutRunnable(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                activity.finish();
                return;
            default:
                return;
        }
    }
}
