public final class CombinedSignal extends ValueTracker {
	private ValueTracker[] children = new ValueTracker[2];
	private int count;
	
	public CombinedSignal(byte var1, ValueTracker[] var2) {
		super(var1);
		this.count = 2;
		
		for(int var3 = 0; var3 < 2; ++var3) {
			this.children[var3] = var2[var3];
		}
		
	}
	
	public final boolean isIncreasing() {
		boolean var1 = false;
		
		for(int var2 = 0; var2 < this.count; ++var2) {
			var1 |= this.children[var2].isIncreasing();
		}
		
		return var1;
	}
	
	public final boolean isDecreasing() {
		boolean var1 = false;
		
		for(int var2 = 0; var2 < this.count; ++var2) {
			var1 |= this.children[var2].isDecreasing();
		}
		
		return var1;
	}
	
	public final void setValue(int var1) {
	}
	
	public final int getValue() {
		int var1 = 0;
		
		for(int var2 = 0; var2 < this.count; ++var2) {
			var1 += this.children[var2].getValue();
		}
		
		return var1 / this.count;
	}
	
	public final void commit() {
	}
}
