// Stand-in for the Firebase components container seen by a factory: looks up a component by its qualified type.
package unnamed;

public interface ComponentLookup {
    Object get(QualifiedKey key);
}
