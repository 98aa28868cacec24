// Stand-in for the removed-node marker of the lock-free linked list: wraps the removed node's successor.
package unnamed;

public final class RemovedMarker {
    public final LinkedNode node;

    public RemovedMarker(LinkedNode node) {
        this.node = node;
    }
}
