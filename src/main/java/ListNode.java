/**
 * Doubly linked list node carrying an arbitrary value; static setBits clears the mask bits, then
 * ORs in bits shifted left, unmasked.
 */
public final class ListNode {

	public Object value;
	public ListNode next;
	public ListNode prev;

	public static int setBits(int value, int bits, int mask, int shift) {
		return value & ~mask | bits << shift;
	}

	public ListNode() {
	}

	public ListNode(Object value) {
		this.value = value;
	}
}
