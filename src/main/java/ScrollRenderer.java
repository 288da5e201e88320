public final class ScrollRenderer extends Pathfinder {

	public ScrollRenderer(MovingUnit unit) {
		super(unit);
	}

	public void drawFrame(ChannelState state) {
		render(state.source, 0 + unit.type, -1);
	}

	public int getFrameIndex() {
		int result = unit.direction << 1;
		if (((AnimatedUnit) unit).stepping && ++result >= 8) {
			result = 0;
		}
		return result;
	}

	public void updateExtents() {
		short x = unit.nextX;
		short y = unit.nextY;
		screenX = x * 14 - y * 14;
		screenY = x * 7 + y * 7;
	}
}
