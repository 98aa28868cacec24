// Stand-in for the lifecycle LifecycleObserver marker interface.
package unnamed;

public interface LifecycleListener {
}
