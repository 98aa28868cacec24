// Stand-in for the dependency-injection Factory interface of the Firebase components library.
package unnamed;

/**
 * Makes a new instance on every call.
 */
public interface InstanceFactory {
    Object get();
}
