/*
 * Implemented by TaskListener and answered by CallbackRunnable and DeferredCall.
 */
package unnamed;

/**
 * Receives the outcome of one asynchronous operation.
 */
public interface ResultCallback {
    void onSuccess(Object result);

    void onError(Exception error);
}
