public abstract class MovingUnit {
	public short posX = -1;
	public short posY = -1;
	public short nextX = -1;
	public short nextY = -1;
	public byte direction = 5;
	public byte type;
	public boolean moving;
	public int progress;
	public TileCoord path;
	public boolean redraw;
	public boolean moved;
	public UnitPather pather;

	public MovingUnit(byte type) {
		this.type = type;
	}

	/**
	 * Besides an exact match, 16 matches types 0 to 8, 17 types 9 to 13, and 18 types 12 to 13.
	 */
	public final boolean isOfType(byte otherType) {

		if (type == otherType) {
			return true;
		}

		boolean ret;
		switch (otherType) {
			case 0x0010:
				ret = type >= 0 && type <= 8;
				break;
			case 0x0011:
				ret = 9 <= type && type <= 13;
				break;
			case 0x0012:
				ret = 12 <= type && type <= 13;
				break;
			default:
				ret = false;
		}

		return ret;
	}

	public boolean isBlocked() {
		return false;
	}

	public final void advance(int dt) {
		progress += dt;
		// moved lasts one step: the planned path is cleared on the advance after arrival.
		if (moved) {
			path = null;
			moved = false;
		}

		redraw = false;
		if (moving && progress >= getSpeed()) {
			progress = 0;
			moving = false;
			posX = nextX;
			posY = nextY;
			moved = true;
		}
	}

	public abstract void updateState();

	/** One step of a unit: moves it on by dt and, once it stands, plans the next move. */
	public final void step(int dt) {
		advance(dt);
		// Plans only when standing and not arrived in this step.
		if (!moving && !moved) {
			updateState();
		}
	}

	public boolean setPosition(int x, int y, byte direction) {
		moved = true;
		return true;
	}

	public abstract void init();

	/**
	 * Calculates the neighbouring cell in the given direction.
	 * 
	 * @param direction 0 to 3, any other value yields 0
	 * @param x
	 * @param y
	 * @return the cell with x in the high 16 bits and y in the low 16 bits.
	 */
	public static int nextCell(byte direction, int x, int y) {
		switch (direction) {
			// y is masked to 16 bits so x survives in the high half; decode with >> 16 and
			// (short), e.g. direction 1 from (3, 5) packs 0x00040005.
			case 0x00000000: return x << 16 | (y + 1) & 0xffff;
			case 0x00000001: return ((x + 1) << 16) | y & 0xffff;
			case 0x00000002: return x << 16 | (y - 1) & 0xffff;
			case 0x00000003: return ((x - 1) << 16) | y & 0xffff;
			default: return 0;
		}
	}

	public void tryMove() {
		redraw = true;
	}

	public final void planStep() {
		short fromX = getX();
		short fromY = getY();
		byte direction = path == null ? this.direction : path.direction;

		int nextPos = nextCell(direction, fromX, fromY);

		short nextX = (short) (nextPos >> 16);
		short nextY = (short) nextPos;

		path = new TileCoord(nextX, nextY, direction);

	}

	public abstract int getRange();

	public abstract int getSpeed();

	public final short getX() {
		return path == null ? posX : path.column;
	}

	public final short getY() {
		return path == null ? posY : path.row;
	}
}
