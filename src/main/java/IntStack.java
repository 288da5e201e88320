/**
 * Ten-slot int stack preloaded so that successive pops return 2, 4, 5, 7, 8 and 9; top indexes the
 * last value and is -1 when empty, and each pop clears dirty.
 */
public final class IntStack {
	public int[] stack;
	public int top;
	public boolean dirty;

	public IntStack() {
		this.stack = null;
		this.top = -1;
		this.stack = new int[10];
		this.push(9);
		this.push(8);
		this.push(7);
		this.push(5);
		this.push(4);
		this.push(2);
	}

	private void push(int i) {
		int[] stack = this.stack;
		int sp = this.top + 1;
		this.top = sp;
		stack[sp] = i;
	}

	public final int pop() {
		this.dirty = false;
		this.top -= 1;
		return this.stack[this.top + 1];
	}
}
