/**
 * Base class for menu screens that routes keys to the current tool. While the screen is active and
 * ready, pressing key 5 stops the tool and transitions with argument 0, and releasing key 6
 * transitions with 1 when the tool allows deactivation. Any other key press in that state returns
 * false; every other case returns true. Entering and leaving send events 3 and 2 to the owner, and
 * the right label depends on whether the tool is busy.
 */
public abstract class AbstractMenuScreen extends ScreenState {

	public boolean keyPressed(int key) {
		if (isActive() && isReady()) {
			switch (key) {
			default:
				return false;

			case 5:
				Tool.getCurrent().stop();
				transition(false, 0);
				break;
			}
			return true;
		}
		return true;

	}

	public final boolean keyReleased(int key) {
		if (isActive() && isReady()) {
			switch (key) {
			case 6:
				if (Tool.getCurrent().canDeactivate())
					transition(false, 1);
				break;
			}
			return true;
		}
		return true;
	}

	public final boolean update(int time, int delta) {
		super.update(time, delta);
		return true;
	}

	public final void onEnter() {
		super.onEnter();
		owner.onEvent((byte) 3);
	}

	public void onExit() {
		super.onExit();
		owner.onEvent((byte) 2);
	}

	public boolean onCommand(int command) {
		return false;
	}

	public int getLeftLabel() {
		return 424;
	}

	public int getRightLabel() {
		return Tool.getCurrent().isBusy() ? 425 : 430;

	}

	public AbstractMenuScreen(ScreenBase base) {
		super(base);
	}
}
