// Stand-in for the Provider / ComponentFactory interfaces of the Firebase components library.
package unnamed;

/**
 * Provides a value, or creates one from a component lookup.
 */
public interface ValueProvider {
    Object get();

    Object create(ComponentLookup lookup);
}
