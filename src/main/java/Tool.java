/**
 * Base for game modes. By default a mode has no next type (-1), saves its own type, cannot
 * activate, deactivates as it activates, and uses resource 74 with ids -1. Its per-frame hooks do
 * nothing. getCurrent returns the game's current mode.
 */
public abstract class Tool {

	public abstract byte getType();

	public byte getNextType() {
		return -1;
	}

	public byte getSavedType() {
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

	public void onGameTime(int delta) {}

	public void onFrame(int delta) {}

	public void onPeriodEnd() {}

	public boolean isBusy() {
		return false;
	}

	public boolean isLocked() {
		return false;
	}

	public int getTitleResource() {
		return 74;
	}

	public int getTitleId() {
		return -1;
	}

	public int getMessageResource() {
		return 74;
	}

	public int getMessageId() {
		return -1;
	}

	public Game owner;

	public UnitManager units;

	public static Tool getCurrent() {
		return Game.getInstance().mode.currentMode;
	}
}
