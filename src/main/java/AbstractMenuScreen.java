public abstract class AbstractMenuScreen extends ScreenState {

	public boolean canAct(int i) {
		if (isActive() && isReady()) {
			switch (i) {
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

	public final boolean canSelect(int i) {
		if (isActive() && isReady()) {
			switch (i) {
			case 6:
				if (Tool.getCurrent().canDeactivate())
					transition(false, 1);
				break;
			}
			return true;
		}
		return true;
	}

	public final boolean update(int timeDelta, int timeAccum) {
		super.update(timeDelta, timeAccum);
		return true;
	}

	public final void onEnter() {
		super.onEnter();
		owner.setMode((byte) 3);
	}

	public void onExit() {
		super.onExit();
		owner.setMode((byte) 2);
	}

	public boolean isDisabled(int i) {
		return false;
	}

	public final boolean onCommand(int i) {
		return this.isDisabled(i);
	}

	public int getHelpId() {
		return 424;
	}

	public int getCommandId() {
		return Tool.getCurrent().isBusy() ? 425 : 430;

	}

	public AbstractMenuScreen(ScreenBase base) {
		super(base);
	}
}
