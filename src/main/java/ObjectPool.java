/**
 * Keeps free PoolNode objects in a circular doubly linked list. The constructor makes the template
 * the head and links size new instances before it. acquire unlinks head.prev, or hands out head
 * itself when alone, then returns null until release links a node back or makes it the head.
 */
public class ObjectPool {
    private PoolNode head;
    private int poolSize;
    private int kind;

    private ObjectPool() {}

    public ObjectPool(PoolNode template, int size, int type) {
        head = template;
        head.next = head;
        head.prev = head;
        for (int i = 0; i < size; i++) {
            PoolNode node = template.createInstance();
            node.linkBefore(template);
        }
        poolSize = size;
        kind = type;
    }

    public PoolNode acquire() {
        PoolNode node = null;
        if (head != null) {
            if (head.equals(head.prev)) {
                node = head;
                head = null;
            } else {
                node = head.prev;
                node.unlink();
            }
        }
        return node;
    }

    public void release(PoolNode node) {
        if (head != null) {
            node.linkBefore(head);
        } else {
            head = node;
            head.prev = head;
            head.next = head;
        }
    }
}
