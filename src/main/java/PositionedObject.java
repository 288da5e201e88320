/**
 * Object positioned by a twelve-int coords array. Slots 0 to 3 hold x, y, width and height, and
 * slots 4 to 7 hold an offset that the getters add only when relative is nonzero. attach and
 * readFields bind the object to a parent listener and a track, and reset its started state.
 */
public abstract class PositionedObject extends ListenerBase {

	public ListenerBase parent;
	public byte relative;
	public byte phase;
	public byte started;
	public int[] coords;
	public int track;

	public PositionedObject() {
		coords = new int[12];
	}

	/**
	 * The sum is cast to short, so results outside -32768 to 32767 wrap; getWorldX returns the
	 * full int instead.
	 */
	public final short getX() {
		int[] arr = coords;
		if (relative != 0) {
			return (short) (arr[0] + arr[4]);
		}
		return (short) arr[0];
	}

	public final short getY() {
		int[] arr = coords;
		if (relative != 0) {
			return (short) (arr[1] + arr[5]);
		}
		return (short) arr[1];
	}

	public final int getWorldX() {
		int[] coordArr = coords;
		if (relative != 0) {
			return coordArr[0] + coordArr[4];
		}
		return coordArr[0];
	}

	public final short[] getBounds() {
		int[] arr = coords;
		if (relative != 0) {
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

	public final void attach(ListenerBase target, int track) {
		parent = target;
		this.track = track;
		started = 0;
		phase = 0;
	}

	public void readFields(ObjectGraphReader input) {
		parent = (ListenerBase) input.readObject((byte) 0, true);
		track = input.input.readInt();
		// The stream stores an absolute flag, the inverse of relative; started is reset only when
		// that mode actually changes.
		boolean absolute = input.input.readByte() != 0;
		boolean wasAbsolute = (relative == 0);
		if (absolute != wasAbsolute) {
			relative = absolute ? (byte) 0 : (byte) 1;
			started = 0;
		}
	}
}
