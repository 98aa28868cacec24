// Stand-in for the androidx accessibility node info wrapper, only passed as a type here.
package unnamed;

public final class NodeInfoCompat {
}
