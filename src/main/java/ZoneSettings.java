public final class ZoneSettings extends Tool {
	public final byte getActiveType() {
		return 0;
	}

	public final byte getType() {
		return 26;
	}

	public final byte getDefaultType() {
		return 0;
	}

	@Override
	public final void stop() {
		owner.mode.pendingMode = 0;
	}

	public final int getCursor() {
		return -2144763841;
	}

	public final int getHoverCursor() {
		return 652;
	}

	public final int getSize() {
		return -2144763841;
	}

	public final int getLayer() {
		return 651;
	}
}
