/*
 * Adapts a task outcome to a target chosen by kind; each kind acts on only one outcome.
 */
package unnamed;

/**
 * A task listener: kind 3 hands a successful token to its TokenReceiver, kind 4 answers a failure
 * to its reply.
 */
public final class TaskListener implements ResultCallback {
    public final int kind;
    public final Object target;

    public TaskListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onSuccess(Object result) {
        // Kind 3 passes only successes and kind 4 passes only failures; the other outcome is
        // dropped.
        if (kind == 3) {
            ((TokenReceiver) target).onToken((String) result);
        }
    }

    @Override
    public void onError(Exception error) {
        if (kind == 4) {
            ((ResultCallback) target).onError(error);
        }
    }
}
