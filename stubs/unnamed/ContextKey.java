// Stand-in for the coroutine context Key interface: identifies one element of an execution context.
package unnamed;

public interface ContextKey {
}
