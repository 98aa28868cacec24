// Stand-in for the lock-free linked list node: a node of a circular doubly linked list.
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * next holds the successor, or a RemovedMarker wrapping it once this node is removed. A node that
 * is in no list points to itself.
 */
public class LinkedNode {
    public static final AtomicReferenceFieldUpdater NEXT = AtomicReferenceFieldUpdater.newUpdater(LinkedNode.class, Object.class, "next");
    public static final AtomicReferenceFieldUpdater REMOVED_REF = AtomicReferenceFieldUpdater.newUpdater(LinkedNode.class, RemovedMarker.class, "removedRef");

    public volatile Object next = this;
    public volatile LinkedNode prev = this;
    /** The marker that points to this node, made once when its predecessor is removed. */
    public volatile RemovedMarker removedRef;

    /**
     * Called on the successor of a node marked removed: links the nearest live predecessor to this
     * node, skipping every removed one.
     */
    public final void helpRemove() {
        while (true) {
            LinkedNode previous = this.prev;
            if (!(previous.next instanceof RemovedMarker)) {
                return;
            }
            LinkedNode before = previous.prev;
            Object beforeNext = before.next;
            if (beforeNext instanceof RemovedMarker) {
                // The node before is being removed too: unlink it first, then retry.
                previous.helpRemove();
            } else if (beforeNext == previous && NEXT.compareAndSet(before, previous, this)) {
                this.prev = before;
            }
        }
    }
}
