/*
 * Forwards a system back gesture to the activity's onBackPressed when kind is 1.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

import com.fentenia.abda_connect.JawalActivity;

/**
 * Kind 1 hands a system back gesture to the activity's onBackPressed.
 */
public final class BackInvokedHandler implements OnBackInvokedCallback {
    public final JawalActivity activity;

    public final int kind;

    public BackInvokedHandler(JawalActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onBackInvoked() {
        // Any other kind receives the gesture and does nothing with it.
        if (kind == 1) {
            activity.onBackPressed();
        }
    }
}
