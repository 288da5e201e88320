/**
 * This class is designed to be used wherever we need a fast adding and removals
 * elements from the ordered list in a short time.
 *
 */
public final class LinkedSortList {
    /** First element of the list */
    public ListNode head;
    /** Last element of the list */
    private ListNode tail;
    /** Number of elements in the list */
    public int size;

    /**
     * This method add an element to the end of the list.
     * @param obj item which we want to add
     */
    public final void add(Object obj) {
        ListNode listElem = new ListNode(obj);
        if (head == null) {
            // A single element is both head and tail.
            head = tail = listElem;
        } else {
            listElem.prev = tail;
            tail.next = listElem;
            tail = listElem;
        }
        size++;
    }

    /**
     * Performs an insertion sort on the current list using the specified sorting implementation.
     *
     * @param comp the comparator deciding the order
     */
    public final void sort(ItemComparator comp) {
        if (size > 1) {
            // starting from the second element in the list
            for (ListNode curNode = head.next; curNode != null; ) {
                // Saved first, because the moves below rewrite curNode.next.
                ListNode nextNode = curNode.next;
                // moves the element backwards to the correct position
                ListNode insNode;
                // insNode is re-read from curNode.prev after every move. The walk stops at the
                // head, or at a predecessor that compares strictly less. Ties are moved past each
                // other, so the original order of equal elements is not kept.
                for (insNode = curNode.prev; insNode != null; insNode = curNode.prev) {
                    if (comp.compare(insNode.value, curNode.value) < 0) {
                        break;
                    }
                    // Removing and then reinserting leaves size unchanged, because one call
                    // subtracts one and the other adds one.
                    removeNode(curNode);
                    insertNode(insNode, curNode);
                }
                curNode = nextNode;
            }
        }
    }

    /**
     * Inserts an element before precedesNode. If precedesNode is null, the
     * element is appended at the end of the list.
     *
     * @param precedesNode element following the required position to insert
     * @param node new item that requires insertion
     */
    public final void insertNode(ListNode precedesNode, ListNode node) {
        // empty list
        if (head == null) {
            // On an empty list precedesNode is ignored.
            head = this.tail = node;
        }
        // appending at the end
        else if (precedesNode == null) {
            node.prev = this.tail;
            this.tail.next = node;
            this.tail = node;
        } else {
            // When node becomes the head, its prev stays as it was. removeNode leaves it null.
            node.next = precedesNode;
            ListNode prev = precedesNode.prev;
            if (prev == null) {
                head = node;
            } else // insert between prev and precedesNode
            {
                node.prev = prev;
                prev.next = node;
            }
            precedesNode.prev = node;
        }
        size++;
    }

    /**
     * Removes the given element from the linked list and updates the rest of the list acoordingly.
     *
     * @param listElem the element to be removed
     **/
    public final void removeNode(ListNode listElem) {
        // the element is the first element of the list
        if (listElem == head) {
            head = listElem.next;
            if (head != null)
            {
                head.prev = null;
            } else {
                // The list is now empty, so tail becomes null too.
                tail = head;
            }
        } else if (listElem == tail) {
            tail = listElem.prev;
            // This branch only runs when listElem is not the head, so prev is non-null.
            tail.next = null;
        } else {
            listElem.prev.next = listElem.next;
            listElem.next.prev = listElem.prev;
        }
        // detach the removed element
        listElem.next = null;
        listElem.prev = null;
        // listElem must belong to this list. Otherwise the links and size go out of step.
        size--;
    }

}
