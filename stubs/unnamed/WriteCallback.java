// Stand-in for the secure-storage plugin's write callback: told whether one value was written.
package unnamed;

public interface WriteCallback {
    void onSuccess(Object result);

    void onError(Exception error);
}
