/**
 * Walks a LinkedSortList from its head; next dereferences the next node without a check, so it
 * needs hasNext to be true first.
 */
public final class NodeIterator {
    public LinkedSortList list;
    public ListNode current;
    public ListNode next;

    
    public NodeIterator() {
        
    }
    
    public NodeIterator(LinkedSortList list) {
        this.list = list;
        this.next = list.head;
    }
    
    public final Object next() {
        current = next;
        next = next.next;
        return current.value;
    }

    public final boolean hasNext() {
        boolean result = false;
        if (next != null)
            result = true;
        return result;

    }
}
