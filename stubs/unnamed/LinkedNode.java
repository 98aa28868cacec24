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
    private static final AtomicReferenceFieldUpdater PREV = AtomicReferenceFieldUpdater.newUpdater(LinkedNode.class, LinkedNode.class, "prev");

    public volatile Object next = this;
    public volatile LinkedNode prev = this;
    /** The marker that points to this node, made once when its predecessor is removed. */
    public volatile RemovedMarker removedRef;

    /**
     * Called on the successor of a node marked removed: links the nearest live predecessor to this
     * node, unlinking every removed one on the way. Safe to run from several threads at once; it
     * returns at once when this node is removed itself, as its own remover then finishes the work.
     */
    public final void helpRemove() {
        while (true) {
            LinkedNode oldPrev = this.prev;
            LinkedNode current = oldPrev;
            // The live node whose next was current when we stepped forward from it, else null.
            LinkedNode live = null;
            while (true) {
                if (this.next instanceof RemovedMarker) {
                    return;
                }
                Object currentNext = current.next;
                if (currentNext == this) {
                    if (current == oldPrev || PREV.compareAndSet(this, oldPrev, current)) {
                        return;
                    }
                    break;
                }
                if (currentNext instanceof RemovedMarker) {
                    if (live == null) {
                        current = current.prev;
                    } else {
                        NEXT.compareAndSet(live, current, ((RemovedMarker) currentNext).node);
                        current = live;
                        live = null;
                    }
                } else {
                    live = current;
                    current = (LinkedNode) currentNext;
                }
            }
        }
    }
}
