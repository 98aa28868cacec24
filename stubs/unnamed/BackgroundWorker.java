// Stand-in for the Firebase app's background worker, resumed when the app comes to the foreground.
package unnamed;

public final class BackgroundWorker {
    /** How many times the worker was resumed. */
    public int resumeCount;

    public synchronized void resume() {
        this.resumeCount++;
    }
}
