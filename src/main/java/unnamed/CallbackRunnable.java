/*
 * Delivers a fixed outcome, chosen by kind, to a ResultCallback on whichever thread runs it.
 */
package unnamed;

/**
 * Answers a callback on the thread it is posted to: kind 0 with null, kind 3 with true (the push
 * token is registered), kind 4 with the registration failure.
 */
public final class CallbackRunnable implements Runnable {
    public final ResultCallback callback;
    public final int kind;

    public CallbackRunnable(ResultCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                callback.onSuccess(Boolean.TRUE);
                return;
            case 4:
                callback.onError(new Exception("Notifications indisponibles"));
                return;
            // Kinds other than 3 and 4, such as 0, land here and answer null as success.
            default:
                callback.onSuccess(null);
        }
    }
}
