/**
 * Wanders a road grid one cell at a time. When the unit stands still, updateState chooses a turn,
 * a straight step or a quarter rotation in place from the roads ahead, left and right. tryMove
 * then checks the target cell and the cell past it with the unit manager before starting the move.
 * turnVariant is re-rolled on each successful move and steers the next choice. stallCount counts
 * failed moves, changes the lane check after 20 and marks the unit blocked after 40.
 */
public final class PathWalker2 extends MovingUnit {
	public int stallCount;
	private byte turnVariant = 0;
	public boolean turning;

	public PathWalker2(byte type) {
		super(type);
	}

	@Override
	public final void updateState() {
		boolean hasSide;
		boolean hasTurn;
		if (path == null) {
			boolean ahead = isOpenAhead(direction, posX, posY);
			
			boolean left = isOpenLeft(direction, posX, posY);
			boolean right = isOpenRight(direction, posX, posY);
			if (left || right) {
				hasSide = true;
			} else {
				hasSide = false;
			}

			// A turn is taken when a side road exists and either the way ahead is closed or
			// turnVariant is nonzero. When both sides are open, variant 2 picks right; otherwise
			// left wins.
			if (!hasSide || ahead && turnVariant == 0) {
				hasTurn = false;
			} else {
				hasTurn = true;
			}

			if (hasTurn) {
				boolean turnLeft = left;
				if (left && right && turnVariant == 2) {
					turnLeft = false;
				}

				// direction changes
				int newDir = 5;
				switch (direction) {
					case 0x0:
						if (turnLeft) {
							newDir = 3;
						} else {
							newDir = 1;
						}
						break;
					case 0x1:
						if (turnLeft) {
							newDir = 0;
						} else {
							newDir = 2;
						}
						break;
					case 0x2:
						if (turnLeft) {
							newDir = 1;
						} else {
							newDir = 3;
						}
						break;
					case 0x3:
						if (turnLeft) {
							newDir = 2;
						} else {
							newDir = 0;
						}
						break;
				}
				
				// step one cell in the new direction
				int target = MovingUnit.nextCell((byte) newDir, getX(), getY());
				
				path = new TileCoord((short) (target >> 16), (short) target, (byte) newDir);
			} else if (ahead) {
				planStep();
			} else if (!ahead && !left && !right) {
				path = null;
				direction = (byte) (direction >= 3 ? 0 : direction + 1);
			}
		}

		// A plan left over from a failed tryMove is retried here, because the block above runs
		// only when there is no plan; advance clears the plan once a move completes.
		if (path != null) {
			tryMove();
		}
	}

	@Override
	public final boolean isBlocked() {
		// A unit is blocked when it is on or beyond the border (x outside 1..250, y outside
		// 1..166), off the road, or stalled more than 40 times.
		boolean invalid = posY <= 0 || posY >= 167 || posX <= 0 || posX >= 251;
		
		if (invalid) {
			return true;
		} else {
			invalid = !UnitManager.isRoadAt(posX, posY);
			if (invalid) {
				return true;
			} else {
				return stallCount > 40;
			}
		}
	}

	@Override
	public final void init() {
		pather = new ScrollRenderer(this);
	}

	@Override
	public final boolean setPosition(int x, int y, byte direction) {
		posX = (short) x;
		posY = (short) y;
		this.direction = direction;
		return super.setPosition(x, y, direction);
	}

	@Override
	public final void tryMove() {
		byte heading = path.direction;
		short toX = path.column;
		short toY = path.row;

		int nextCell =  MovingUnit.nextCell(heading, toX, toY);
		int nextX = nextCell >> 16;
		short nextY = (short) nextCell;
		
		UnitManager unitManager = UnitManager.current();
		boolean stalled;
		boolean free;
		// After more than 20 stalls the target-cell check passes true to isLaneFree; the cell
		// beyond it is always checked with false.
		if (stallCount > 20) {
			stalled = true;
		} else {
			stalled = false;
		}
		free = unitManager.isLaneFree(toX, toY, heading, stalled) && unitManager.isLaneFree(nextX, nextY, heading,
				false);
		if (free) {
			// nextX, nextY and direction are updated only when the target tile is a road, but the
			// move starts either way.
			if (TileCoord.isRoad(TileMap.getCurrent().getTile(toX, toY))) {
				this.nextX = toX;
				this.nextY = toY;
				direction = heading;
			}
			stallCount = 0;
			progress = 0;
			moving = true;
			turnVariant = (byte) RandomUtil.randomInt(0, 3);
			
			// look ahead from the current cell
			nextCell = MovingUnit.nextCell(direction, posX, posY);
			nextX = nextCell >> 16;
			nextY = (short) nextCell;
			
			
			boolean checkRight = isOpenRight(direction, (short) nextX, nextY);
			boolean aheadOrLeft = isOpenAhead(direction, (short) nextX, nextY) ||
					isOpenLeft(direction, (short) nextX, nextY);
			turning = checkRight && (!aheadOrLeft || turnVariant == 2); // is next corner right?
			super.tryMove();
		} else {
			moving = false;
			progress = 0;
			stallCount++;
		}
	}

	@Override
	public final int getSpeed() {
		boolean fast;
		// Types 0 to 2 need 400 progress per cell and other types need 500; getRange likewise
		// gives 164 or 131.
		if (type == 0 || type == 1 || type == 2) {
			fast = true;
		} else {
			fast = false;
		}
		int speed;
		if (fast) {
			speed = 400;
		} else {
			speed = 500;
		}
		return speed;
	}

	@Override
	public final int getRange() {
		boolean fast;
		if (type == 0 || type == 1 || type == 2) {
			fast = true;
		} else {
			fast = false;
		}

		int range;
		if (fast) {
			range = 164;
		} else {
			range = 131;
		}
		return range;
	}

	private static boolean isOpenAhead(byte direction, short x, short y) {
		switch (direction) {
		case 0x0:
			return UnitManager.isRoadAt(x, y + 1);
		case 0x1:
			return UnitManager.isRoadAt(x + 1, y);
		case 0x2:
			return UnitManager.isRoadAt(x, y - 1);
		case 0x3:
			return UnitManager.isRoadAt(x - 1, y);
		default:
			return false;
		}
	}

	private static boolean isOpenLeft(byte direction, short x, short y) {
		switch (direction) {
		case 0x0:
			return UnitManager.isRoadAt(x - 1, y);
		case 0x1:
			return UnitManager.isRoadAt(x, y + 1);
		case 0x2:
			return UnitManager.isRoadAt(x + 1, y);
		case 0x3:
			return UnitManager.isRoadAt(x, y - 1);
		default:
			return false;
		}
	}

	private static boolean isOpenRight(byte direction, short x, short y) {
		switch (direction) {
		case 0x0:
			return UnitManager.isRoadAt(x + 1, y);
		case 0x1:
			return UnitManager.isRoadAt(x, y - 1);
		case 0x2:
			return UnitManager.isRoadAt(x - 1, y);
		case 0x3:
			return UnitManager.isRoadAt(x, y + 1);
		default:
			return false;
		}
	}

}
