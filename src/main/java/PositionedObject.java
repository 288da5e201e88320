public abstract class PositionedObject extends ListenerBase {

	public ListenerBase parent;
	public byte facing;
	public byte phase;
	public byte frameTick;
	public int[] coords;
	public int slot;

	public PositionedObject() {
		coords = new int[12];
	}

	public final short getX() {
		int[] arr = coords;
		if (facing != 0) {
			return (short) (arr[0] + arr[4]);
		}
		return (short) arr[0];
	}

	public final short getY() {
		int[] arr = coords;
		if (facing != 0) {
			return (short) (arr[1] + arr[5]);
		}
		return (short) arr[1];
	}

	public final int getWorldX() {
		int[] coordArr = coords;
		if (facing != 0) {
			return coordArr[0] + coordArr[4];
		}
		return coordArr[0];
	}

	public final short[] getBounds() {
		int[] arr = coords;
		if (facing != 0) {
			return StatsTracker.makeShortQuad((short) (arr[0] + arr[4]), (short) (arr[1] + arr[5]), (short) (arr[2] + arr[6]), (short) (arr[3] + arr[7]));
		}
		return StatsTracker.makeShortQuad((short) arr[0], (short) arr[1], (short) arr[2], (short) arr[3]);
	}

	public final void setOffset(short x, short y, short width, short height) {
		int[] arr = coords;
		arr[4] = x;
		arr[5] = y;
		arr[6] = width;
		arr[7] = height;
	}

	public final void attach(ListenerBase parentObj, int id) {
		parent = parentObj;
		slot = id;
		frameTick = 0;
		phase = 0;
	}

	public void onAttach(ObjectGraphReader input) {
		parent = (ListenerBase) input.readObject((byte) 0, true);
		slot = input.input.readInt();
		boolean newFacing = input.input.readByte() != 0;
		boolean expected = (facing == 0);
		if (newFacing != expected) {
			byte temp = newFacing ? (byte) 0 : (byte) 1;
			facing = temp;
			frameTick = 0;
		}
	}
}
