public final class UnitTile extends Entity {
	public byte kind;
	
	public UnitTile(byte var1, int var2, int var3) {
		super(var2, var3);
		this.kind = var1;
	}
	
	public final boolean isSolid() {
		return true;
	}
	
	public final int getSize() {
		return 1;
	}
}
