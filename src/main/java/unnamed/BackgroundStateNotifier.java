/*
 * Forwards a background-state change to every active AppContext. For each app's registered
 * AppStateListener, a return to the foreground resumes the worker of that listener's app, while
 * entering the background changes nothing.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public final class BackgroundStateNotifier implements BackgroundStateListener {
    public static final AtomicReference instance = new AtomicReference();

    @Override
    public final void notifyBackgroundStateChanged(final boolean background) {
        synchronized (AppContext.LOCK) {
            // A snapshot of the registered contexts is iterated while AppContext.LOCK is held.
            Iterator it = new ArrayList(AppContext.INSTANCES.values()).iterator();
            while (it.hasNext()) {
                final AppContext firebaseApp = (AppContext) it.next();
                // Inactive contexts are skipped, and nothing is logged for them.
                if (firebaseApp.active.get()) {
                    Log.d("FirebaseApp", "Notifying background state change listeners.");
                    Iterator it2 = firebaseApp.backgroundListeners.iterator();
                    while (it2.hasNext()) {
                        AppContext appContext = ((AppStateListener) it2.next()).app;
                        if (!background) {
                            appContext.worker.get().resume();
                        }
                    }
                }
            }
        }
    }
}
