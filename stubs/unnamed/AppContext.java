// Stand-in for FirebaseApp: the named app instances, their active flag and background listeners.
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class AppContext {
    public static final Object LOCK = new Object();
    /** Apps by name; guarded by LOCK. */
    public static final Map<String, AppContext> INSTANCES = new HashMap<>();
    private static final String DEFAULT_NAME = "[DEFAULT]";

    public final String name;
    public final AtomicBoolean active = new AtomicBoolean(true);
    public final List<AppStateListener> backgroundListeners = new CopyOnWriteArrayList<>();
    public final AtomicReference<BackgroundWorker> worker = new AtomicReference<>(new BackgroundWorker());

    public AppContext(String name) {
        this.name = name;
        // The app's own listener: its worker resumes when the app comes to the foreground.
        this.backgroundListeners.add(new AppStateListener(this));
    }

    /**
     * The default app, made and registered on first use.
     */
    public static AppContext getInstance() {
        // Makes the default app on first use, unlike FirebaseApp.getInstance(), which throws
        // IllegalStateException until the default app has been initialized.
        synchronized (LOCK) {
            AppContext app = INSTANCES.get(DEFAULT_NAME);
            if (app == null) {
                app = new AppContext(DEFAULT_NAME);
                INSTANCES.put(DEFAULT_NAME, app);
            }
            return app;
        }
    }
}
