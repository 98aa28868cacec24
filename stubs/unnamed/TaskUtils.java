// Stand-in for the Play services Tasks helpers.
package unnamed;

public final class TaskUtils {
    /** A task already completed with the given result. */
    public static PendingResult forResult(Object result) {
        TaskCompletionSource source = new TaskCompletionSource();
        source.setResult(result);
        return source.task;
    }
}
