package unnamed;

import java.util.Iterator;

public final class NodeIterator extends NodeIteratorBase implements Iterator {
    public final NodeList list;
    public boolean atStart;
    public ListNode current;

    public NodeIterator(NodeList list) {
        this.list = list;
        this.atStart = true;
    }

    @Override
    public final void onNodeRemoved(ListNode node) {
        // When the current node is removed, the iterator steps back to its predecessor. With no
        // predecessor it goes back to the start, so next() returns the head again.
        if (node == this.current) {
            ListNode listNode = this.current.previous;
            this.current = listNode;
            this.atStart = listNode == null;
        }
    }

    @Override
    public final boolean hasNext() {
        if (this.atStart) {
            return this.list.head != null;
        }
        ListNode listNode = this.current;
        // After the start position, there is a next element only while the current node has a
        // successor.
        return listNode != null && listNode.next != null;
    }

    @Override
    public final Object next() {
        if (this.atStart) {
            this.atStart = false;
            this.current = this.list.head;
        } else {
            ListNode listNode = this.current;
            this.current = listNode != null ? listNode.next : null;
        }
        // Past the end this returns null instead of throwing.
        return this.current;
    }
}
