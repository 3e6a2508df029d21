/**
 * Base for objects in circular doubly linked lists; each instance gets a serial from a static
 * counter. linkBefore needs the given node already in a circular list, and unlink clears this
 * node's links.
 */
public abstract class PoolNode {
    public PoolNode next;
    public PoolNode prev;
    public int serial;
    private static int instanceCount = 0;

    public PoolNode() {
        serial = instanceCount;
        instanceCount++;
    }

    public abstract PoolNode createInstance();

    // Inserts this node just before the given node in its circular list
    public void linkBefore(PoolNode node) {
        next = node;
        prev = node.prev;
        node.prev.next = this;
        node.prev = this;
    }

    public void unlink() {
        PoolNode p = prev;
        PoolNode n = next;
        next.prev = p;
        prev.next = n;
        prev = null;
        next = null;
    }
}
