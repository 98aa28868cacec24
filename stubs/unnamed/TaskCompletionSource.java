// Stand-in for the Play services TaskCompletionSource: the producer side of a TaskImpl.
package unnamed;

public final class TaskCompletionSource {
    public final TaskImpl a = new TaskImpl();

    public void setResult(Object result) {
        a.complete(result, null);
    }

    public void setException(Exception exception) {
        a.complete(null, exception);
    }
}
