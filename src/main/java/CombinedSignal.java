/**
 * Reports the integer average of two child trackers and counts as rising or falling when either
 * child does; its value is derived, so setValue and commit do nothing.
 */
public final class CombinedSignal extends ValueTracker {
	private ValueTracker[] children = new ValueTracker[2];
	private int count;
	
	public CombinedSignal(byte dataType, ValueTracker[] sources) {
		super(dataType);
		this.count = 2;
		
		// Only the first two sources are used.
		for(int i = 0; i < 2; ++i) {
			this.children[i] = sources[i];
		}
		
	}
	
	public final boolean isIncreasing() {
		boolean increasing = false;
		
		for(int i = 0; i < this.count; ++i) {
			increasing |= this.children[i].isIncreasing();
		}
		
		return increasing;
	}
	
	public final boolean isDecreasing() {
		boolean decreasing = false;
		
		for(int i = 0; i < this.count; ++i) {
			decreasing |= this.children[i].isDecreasing();
		}
		
		return decreasing;
	}
	
	public final void setValue(int value) {
	}
	
	public final int getValue() {
		int sum = 0;
		
		for(int i = 0; i < this.count; ++i) {
			sum += this.children[i].getValue();
		}
		
		// Children at 100 and 51 average to 75.
		return sum / this.count;
	}
	
	public final void commit() {
	}
}
