// Stand-in for the secure-storage plugin's pending callback: the outcome of a key operation, which is also handed out by a provider.
package unnamed;

public interface PendingCallback {
    void onSuccess(Object result);

    void onError(Exception error);

    /** In the provider role: the value it provides. */
    Object get();
}
