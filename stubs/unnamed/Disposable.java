// Stand-in for the coroutine DisposableHandle: something that can be detached once done with.
package unnamed;

public interface Disposable {
    void dispose();
}
