/**
 * Drives a popup whose layout (0, 1 or 2) follows the mode in the ModeSettings taken from the game
 * budget. createPopup builds a ModeScreen for the current mode's layout. Commands and key 5 move
 * the mode on. applyMode then closes the dialog when the mode is -1, rebuilds the popup when the
 * layout changes, or refreshes the texts and the yes/no commands in place.
 */
public final class ModeMenu extends AbstractMenuScreen {
	private ModeScreen menu;
	private ModeSettings modeSettings = Game.getInstance().budget.loans;
	private int layout = -1;

	public ModeMenu(ScreenBase pane) {
		super(pane);
	}

	@Override
	public final void createPopup() {
		// The layout is cached so that applyMode can compare it with the layout of a new mode.
		layout = layoutOf(modeSettings.mode);
		menu = new ModeScreen(layout);
		popup = menu;
	}

	@Override
	public final void stop() {
		menu = null;
		super.stop();
	}

	@Override
	public final void start() {
		// Only layouts 0 and 1 set texts. Layout 0 also gets yes/no commands chosen by mode: mode
		// 0 gives 25 and 28, modes 1 to 3 give 27 and 24, and other modes leave both at 0.
		if (layout == 0 || layout == 1) {
			setTextIds();
			if (layout == 0) {
				int yesCommand = 0;
				int noCommand = 0;
				switch (modeSettings.mode) {
					case 0:
						yesCommand = 25;
						noCommand = 28;
						break;
					case 1: case 2: case 3:
						yesCommand = 27;
						noCommand = 24;
						break;
				}

				menu.setCommands((byte) yesCommand, (byte) noCommand);
				
				ByteStream.layoutItems(menu.answers, 0, 0);
			}
		}
		super.start();
	}

	/*
	 * Key press handler
	 */
	@Override
	public final boolean handleKey(int key, boolean pressed) {
		switch (key) {
			case 15:
			case 16:
				// In layout 2, keys 15 and 16 set the selected state of button 166 or 165 from the
				// pressed flag, but only when more than one entry is counted.
				if (layout == 2) {
					ModeSettings modeSettings = Game.getInstance().budget.loans;
					if (modeSettings.getCount() > 1) {
						int buttonId;
						if (key == 16) {
							buttonId = 165;
						} else {
							buttonId = 166;
						}

						ToggleWidget toggle = (ToggleWidget) menu.resourceRef.source
								.getObjectAt(buttonId);

						toggle.setSelected(pressed);
					}
				}
				break;
		}
		return false;
	}

	@Override
	public final boolean keyPressed(int key) {
		if (isActive() && isReady()) {
			switch (key) {
				case 0x5:
					// Key 5 in layout 1 moves mode 5 to 6 and mode 6 to 7, and any other mode
					// becomes -1, which closes the dialog. For example, mode 6 becomes 7, whose
					// layout 2 differs from 1, so applyMode rebuilds the popup.
					if (layout == 0x1) {
						ModeSettings settings = modeSettings;
						switch (settings.mode) {
							case 0x5:
								settings.mode = 6;
								break;
							case 0x6:
								settings.mode = 7;
								break;
							default:
								settings.mode = -1;
						}

						int mode = settings.mode;
						if (mode == -1) {
							closeDialog();
						} else if (layoutOf(mode) == layout) {
							updateMenuState();
						} else {
							applyMode();
						}
					}
					break;
				default:
					;
			}
		}
		// Returns true for every key, even when the screen is inactive.
		return true;
	}

	@Override
	public final boolean onCommand(int command) {
		ModeSettings settings = modeSettings;
		// The first switch sets the new mode from the command and the second acts on it. Command
		// 0x21 sets mode -1, takes the selected entry, then reaches applyMode, which closes the
		// dialog.
		switch (command) {
			case 0x18:
				settings.mode = -1;
				break;
			case 0x19:
				Budget budget = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.budget;
				// Command 0x19 goes to mode 5 when ten times the income is below the budget total
				// and the count is nonzero, and to mode 1 otherwise. For example, income 3 and
				// total 40 give 30 < 40, so the mode becomes 5.
				if (budget.computeIncome() * 10 < budget.total() && settings.getCount() != 0) {
					settings.mode = 5;
				} else {
					settings.mode = 1;
				}

				break;
			case 0x1b:
				settings.mode = 6;
				break;
			case 0x1c:
			case 0x21:
				settings.mode = -1;
		}

		switch (command) {
			case 0x0c:
			case 0x0d: {
				boolean backward = command == 12;

				ModeSettings modeSettings = Game.getInstance().budget.loans;
				// Commands 12 and 13 step the selection backward or forward over three slots with
				// wrap-around and keep the first slot that canTake accepts. Stepping back from 0
				// gives (0-1)%3 = -1, plus 3 = 2. If no slot is accepted after three tries, the
				// selection becomes -1.
				int cycle = menu.selection;
				int selectIdx = -1;
				for (int i = 0; i < 3 && selectIdx == -1; ++i) {

					int inc;
					if (backward) {
						inc = -1;
					} else {
						inc = +1;
					}

					cycle = (cycle + inc) % 3;
					if (cycle < 0) {
						cycle += 3;
					}

					if (modeSettings.canTake(cycle)) {
						selectIdx = cycle;
					}
				}

				menu.selection = selectIdx;
				updateMenuState();
				break;
			}
			case 0x21:
				// There is no break here: after the entry is taken, control falls through to
				// applyMode.
				modeSettings.take(menu.selection);
			case 0x18:
			case 0x19:
			case 0x1b:
			case 0x1c:
				applyMode();
		}

		return false;
	}

	/**
	 * @return the layout index (0, 1 or 2) used for the given mode,
	 * -1 if there is none
	 */
	private int layoutOf(int mode) {
		int index;
		switch (mode) {
			case -1:	index = -1;							break;
			case 0:		index = 0;							break;
			case 1:		// fall through						
			case 2:		// fall through						
			// Modes 1 to 3 use layout 0 when entries exist and layout 1 when there are none.
			case 3:		index = modeSettings.getCount() > 0 ? 0 : 1;	break;
			case 4:		index = 1;							break;
			case 5:		// fall through						
			case 6:		index = 1;							break;
			case 7:		index = 2;							break;
			default:	index = -1;							break;
		}

		return index;
	}

	private void closeDialog() {
		// At loan level 3 the owner gets event 13. Otherwise the session's current mode is stopped
		// and the screen transitions out with argument 0.
		if (Game.getInstance().budget.loans.level == 3) {
			owner.onEvent((byte) 13);
		} else {
			
			((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.currentMode.stop();
			transition(false, 0);
			
		}

	}

	private void applyMode() {
		int mode = modeSettings.mode;

		if (mode == -1) {
			closeDialog();
			return;
		}

		int newLayout = layoutOf(mode);
		// A layout change tears down and recreates the popup, reattaches this handler and resets
		// phase to 1. When the layout stays 0, only the texts and commands are refreshed; when it
		// stays 1 or 2, nothing happens here.
		if (layout != newLayout) {
			
			transition(false, 3);
			stop();
			createPopup();
			popup.handler = this;
			popup.acquire();
			phase = 1;

		} else if (newLayout == 0) {
			updateMenuState();
			int yesCommand = 0;
			int noCommand = 0;

			switch (modeSettings.mode) {
				case 0:
					yesCommand = 25;
					noCommand = 28;
					break;
				case 1: case 2: case 3:
					yesCommand = 27;
					noCommand = 24;
					break;
			}
			
			menu.setCommands((byte) yesCommand, (byte) noCommand);
			
		}

	}

	private void updateMenuState() {
		if (layout == 0 || layout == 1) {
			setTextIds();
		}

		menu.updateText();
	}

	private void setTextIds() {
		int titleId;
		ModeSettings settings = modeSettings;
		if ((settings.mode == 1 || settings.mode == 2 || settings.mode == 3)
				&& settings.getCount() > 0) {
			titleId = 184;
		} else {
			// Texts come in pairs per mode: the message is at 187 + 2*mode and the title directly
			// after it, so mode 5 gives message 197 and title 198. Modes 1 to 3 with entries use
			// the fixed title 184 and subtitle 185; otherwise the subtitle is -1.
			titleId = 187 + (settings.mode << 1) + 1;
		}
		
		int messageId = 187 + (modeSettings.mode << 1);
		
		int subtitleId;
		settings = modeSettings;
		if ((settings.mode == 1 || settings.mode == 2 || settings.mode == 3)
				&& settings.getCount() > 0) {
			subtitleId = 185;
		} else {
			subtitleId = -1;
		}

		menu.titleId = titleId;
		menu.messageId = messageId;
		menu.subtitleId = subtitleId;
	}

}
