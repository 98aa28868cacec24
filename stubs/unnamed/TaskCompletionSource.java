// Stand-in for the Play services TaskCompletionSource: the producer side of a TaskImpl.
package unnamed;

public final class TaskCompletionSource {
    public final TaskImpl task = new TaskImpl();

    public void setResult(Object result) {
        task.complete(result, null);
    }

    public void setException(Exception exception) {
        task.complete(null, exception);
    }
}
