/**
 * Unit pather that picks frames from the unit's type and direction, and places the unit at the
 * isometric screen position of its next cell.
 */
public final class ScrollRenderer extends UnitPather {

	public ScrollRenderer(MovingUnit unit) {
		super(unit);
	}

	public void loadFrames(ChannelState state) {
		setFrame(state.source, 0 + unit.type, -1);
	}

	public int getFrameIndex() {
		int result = unit.direction << 1;
		if (((PathWalker2) unit).turning && ++result >= 8) {
			result = 0;
		}
		return result;
	}

	public void computeExtents() {
		short x = unit.nextX;
		short y = unit.nextY;
		offsetX = x * 14 - y * 14;
		offsetY = x * 7 + y * 7;
	}
}
