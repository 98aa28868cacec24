// Stand-in for the Play services TaskExecutors: the executors listeners are run on.
package unnamed;

public final class TaskExecutors {
    public static final MainThreadExecutor MAIN_THREAD = new MainThreadExecutor();
}
