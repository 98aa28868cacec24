/*
 * Node that ties a cancellation handler to a JobCore, whose state is either this node alone or an
 * incomplete state holding a list of nodes. dispose detaches the node from whichever applies: a
 * lone node is swapped for Internals.EMPTY by compare-and-set, while a listed node is marked
 * removed and then unlinked. jobNode must be assigned before dispose or toString runs, since
 * getJobNode throws when it is null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class JobSupport extends LinkedNode implements Disposable, IncompleteState {
    public JobCore jobNode;

    public abstract boolean isCancelable();

    public abstract void onCancel(Throwable cause);

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final StateNodeList getList() {
        return null;
    }

    @Override
    public final void dispose() {
        Object state;
        JobCore jobNode = getJobNode();
        while (true) {
            AtomicReferenceFieldUpdater stateUpdater = JobCore.STATE;
            state = stateUpdater.get(jobNode);
            if (!(state instanceof JobSupport)) {
                break;
            }
            // A different lone node as state means this node is not the job's state. A failed
            // compare-and-set means the state changed, so the loop reads it again.
            if (state != this) {
                return;
            }
            if (stateUpdater.compareAndSet(jobNode, state, Internals.EMPTY)) {
                return;
            }
        }
        // A state that is not incomplete, or an incomplete one without a list, holds no link to
        // this node.
        if (state instanceof IncompleteState) {
            StateNodeList list = ((IncompleteState) state).getList();
            if (list == null) {
                return;
            }
            // unlink this node from the list it still belongs to
            while (true) {
                AtomicReferenceFieldUpdater nextUpdater = NEXT;
                Object next = nextUpdater.get(this);
                if (next instanceof RemovedMarker) {
                    return;
                }
                if (next != this) {
                    LinkedNode node = (LinkedNode) next;
                    AtomicReferenceFieldUpdater removedRefUpdater = LinkedNode.REMOVED_REF;
                    // The successor's marker is created once and kept in REMOVED_REF, so later
                    // removal attempts reuse it.
                    RemovedMarker removed = (RemovedMarker) removedRefUpdater.get(node);
                    if (removed == null) {
                        removed = new RemovedMarker(node);
                        removedRefUpdater.set(node, removed);
                    }
                    do {
                        // Replacing next with the marker is the logical removal, and helpRemove
                        // then finishes the physical unlink. If the swap fails while next is
                        // unchanged, it is retried; otherwise the outer loop reads next again.
                        if (nextUpdater.compareAndSet(this, next, removed)) {
                            node.helpRemove();
                            return;
                        }
                    } while (nextUpdater.get(this) == next);
                } else {
                    return;
                }
            }
        }
    }

    public final JobCore getJobNode() {
        JobCore jobNode = this.jobNode;
        if (jobNode != null) {
            return jobNode;
        }
        Intrinsics.throwUninitializedPropertyAccessException("job");
        throw null;
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName() + '@' + DebugStrings.hexAddress(this) + "[job@" + DebugStrings.hexAddress(getJobNode()) + "]";
    }
}
