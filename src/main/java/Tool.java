public abstract class Tool {

	public abstract byte getType();

	public byte getDefaultType() {
		return -1;
	}

	public final byte getCount() {
		return this.getDefaultType();
	}

	public byte getActiveType() {
		return getType();
	}

	public boolean canActivate() {
		return false;
	}

	public boolean canDeactivate() {
		return canActivate();
	}

	public abstract void stop();

	public void onEnter() {}

	public void onLeave() {}

	public void onSelectStart(int code) {}

	public void onSelectEnd(int code) {}

	public void onUpdate() {}

	public boolean isBusy() {
		return false;
	}

	public boolean isLocked() {
		return false;
	}

	public int getCursor() {
		return 74;
	}

	public int getHoverCursor() {
		return -1;
	}

	public int getSize() {
		return 74;
	}

	public int getLayer() {
		return -1;
	}

	public Game owner;

	public UnitManager view;

	public static Tool current() {
		return getCurrent();
	}

	public static Tool getCurrent() {
		return Game.getInstance().mode.currentMode;
	}
}
