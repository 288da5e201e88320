/**
 * A one-tile entity that always reports itself as solid.
 */
public final class UnitTile extends Entity {
	public byte kind;
	
	public UnitTile(byte kind, int x, int y) {
		super(x, y);
		this.kind = kind;
	}
	
	public final boolean isSolid() {
		return true;
	}
	
	public final int getSize() {
		return 1;
	}
}
