// Stand-in for the Firebase app's background state change listener.
package unnamed;

public interface BackgroundStateListener {
    void notifyBackgroundStateChanged(boolean background);
}
