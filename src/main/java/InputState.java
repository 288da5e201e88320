/**
 * Maps a dialog state to the command codes of its buttons. State 0 means hidden and yields 0 from
 * every getter. States 2 and 3 are active, and in them an enabled button gives -35 (primary) or
 * -36 (secondary).
 */
public final class InputState {
	public int state = 0;
	public boolean primaryEnabled;
	public ShortString primaryUrl = new ShortString((char) 0);
	public boolean secondaryEnabled;
	public ShortString secondaryUrl = new ShortString((char) 0);
	public ShortString urlContext = new ShortString((char) 0);

	public final int getPrimaryCommand() {
		int result = 0;
		boolean isReady = state != 0;
		// Unlike the other two getters, this one returns 0 rather than -30 when the button is off
		// or the state is inactive.
		if (isReady && isActiveState() && primaryEnabled) {
			result = -35;
		}
		return result;
	}

	public final int getSecondaryCommand() {
		int result = 0;
		boolean isReady = state != 0;
		if (isReady) {
			if (isActiveState() && secondaryEnabled) {
				result = -36;
			} else if (state == 2) {
				result = 0;
			} else {
				result = -30;
			}
		}
		return result;
	}

	public final int getItemCommand() {
		int result = 0;
		boolean isReady = state != 0;
		if (isReady) {
			if (isActiveState() && primaryEnabled) {
				result = -35;
			} else if (state == 2) {
				result = 0;
			} else {
				result = -30;
			}
		}
		return result;
	}

	/** True while the dialog is up. */
	public final boolean isShowing() {
		return state != 0;
	}

	private boolean isActiveState() {
		return state == 2 | state == 3;
	}

}
