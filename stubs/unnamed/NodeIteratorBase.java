// Stand-in for the lifecycle SafeIterableMap's removal-aware iterator base.
package unnamed;

public abstract class NodeIteratorBase {
    /**
     * Told by the list before a node is unlinked, so the iterator can move off it.
     */
    public abstract void onNodeRemoved(ListNode node);
}
