// Stand-in for a library listener interface that TaggedListener extends.
package unnamed;

public interface Listener {
}
