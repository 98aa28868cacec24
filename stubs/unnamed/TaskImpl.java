// Stand-in for the Play services Task: completes once with a result or an exception and runs
// each listener on its executor, whether added before or after completion.
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class TaskImpl implements PendingResult {
    private final List<Object[]> listeners = new ArrayList<>();
    private boolean completed;
    private Object result;
    private Exception exception;

    public TaskImpl addOnSuccessListener(Executor executor, ResultCallback listener) {
        return listen(executor, listener, true);
    }

    public TaskImpl addOnFailureListener(Executor executor, ResultCallback listener) {
        return listen(executor, listener, false);
    }

    public synchronized Object getResult() {
        // A failed task throws IllegalStateException here, while a Play services Task throws
        // RuntimeExecutionException wrapping the failure.
        if (!completed || exception != null) {
            throw new IllegalStateException("Task is not successful", exception);
        }
        return result;
    }

    void complete(Object value, Exception failure) {
        List<Object[]> waiting;
        synchronized (this) {
            if (completed) {
                throw new IllegalStateException("Task is already complete");
            }
            completed = true;
            result = value;
            exception = failure;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Object[] listener : waiting) {
            deliver(listener);
        }
    }

    private TaskImpl listen(Executor executor, ResultCallback listener, boolean onSuccess) {
        Object[] entry = {executor, listener, onSuccess};
        synchronized (this) {
            if (!completed) {
                listeners.add(entry);
                return this;
            }
        }
        deliver(entry);
        return this;
    }

    private void deliver(Object[] entry) {
        ResultCallback listener = (ResultCallback) entry[1];
        boolean onSuccess = (Boolean) entry[2];
        if (onSuccess && exception == null) {
            ((Executor) entry[0]).execute(() -> listener.onSuccess(result));
        } else if (!onSuccess && exception != null) {
            ((Executor) entry[0]).execute(() -> listener.onError(exception));
        }
    }
}
