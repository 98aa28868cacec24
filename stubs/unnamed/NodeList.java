// Stand-in for the lifecycle SafeIterableMap: a doubly linked list of nodes from its head.
package unnamed;

public class NodeList {
    public ListNode head;
}
