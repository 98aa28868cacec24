// Stand-in for a SafeIterableMap entry: a node linked to its neighbours.
package unnamed;

public class ListNode {
    public ListNode previous;
    public ListNode next;
}
