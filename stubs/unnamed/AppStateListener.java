// Stand-in for a Firebase app's own background state listener: names the app whose worker it resumes.
package unnamed;

public final class AppStateListener {
    public final AppContext app;

    public AppStateListener(AppContext app) {
        this.app = app;
    }
}
