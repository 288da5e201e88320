public final class ModeMenu extends AbstractMenuScreen {
	private ModeScreen menu;
	private ModeSettings modeSettings = Game.getInstance().budget.loans;
	private int currentMode = -1;

	public ModeMenu(ScreenBase pane) {
		super(pane);
	}

	@Override
	public final void onStart() {
		currentMode = toModeIndex(modeSettings.mode);
		menu = new ModeScreen(currentMode);
		actor = menu;
	}

	@Override
	public final void stop() {
		menu = null;
		super.stop();
	}

	@Override
	public final void start() {
		if (currentMode == 0 || currentMode == 1) {
			setButtonLayout();
			if (currentMode == 0) {
				int offsetX = 0;
				int offsetY = 0;
				switch (modeSettings.mode) {
					case 0:
						offsetX = 25;
						offsetY = 28;
						break;
					case 1: case 2: case 3:
						offsetX = 27;
						offsetY = 24;
						break;
				}

				ModeScreen menu = this.menu;
				menu.setOffsets((byte) offsetX, (byte) offsetY);
				
				CarouselMenu panel = menu.infoPanel;
				ByteStream.layoutItems(panel, 0, 0);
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
				if (currentMode == 2) {
					ModeScreen menu = this.menu;

					ModeSettings modeSettings = Game.getInstance().budget.loans;
					if (modeSettings.getCount() > 1) {
						int widgetOffset;
						if (key == 16) {
							widgetOffset = 1;
						} else {
							widgetOffset = 0;
						}

						int btnIndx;
						if (widgetOffset != 0) {
							btnIndx = 165;
						} else {
							btnIndx = 166;
						}

						ToggleWidget toggle = (ToggleWidget) menu.resourceRef.source
								.getObjectAt(btnIndx);

						toggle.setSelected(pressed);
					}
				}
				break;
		}
		return false;
	}

	@Override
	public final boolean canAct(int action) {
		if (isActive() && isReady()) {
			switch (action) {
				case 0x5:
					if (currentMode == 0x1) {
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
							selectCityView();
						} else if (toModeIndex(mode) == currentMode) {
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
		return true;
	}

	@Override
	public final boolean isDisabled(int action) {
		ModeSettings settings = modeSettings;
		switch (action) {
			case 0x18:
				settings.mode = -1;
				break;
			case 0x19:
				Budget budget = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.budget;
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

		switch (action) {
			case 0x0c:
			case 0x0d: {
				ModeScreen menu = this.menu;
				boolean isLarger;
				if (action == 12) {
					isLarger = true;
				} else {
					isLarger = false;
				}

				ModeSettings modeSettings = Game.getInstance().budget.loans;
				boolean invert = isLarger;
				int cycle = menu.selection;
				int selectIdx = -1;
				for (int i = 0; i < 3 && selectIdx == -1; ++i) {

					int inc;
					if (invert) {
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
	private int toModeIndex(int mode) {
		int index;
		switch (mode) {
			case -1:	index = -1;							break;
			case 0:		index = 0;							break;
			case 1:		// fall through						
			case 2:		// fall through						
			case 3:		index = modeSettings.getCount() > 0 ? 0 : 1;	break;
			case 4:		index = 1;							break;
			case 5:		// fall through						
			case 6:		index = 1;							break;
			case 7:		index = 2;							break;
			default:	index = -1;							break;
		}

		return index;
	}

	private void selectCityView() {
		int mode;
		if (Game.getInstance().budget.loans.level == 3) {
			mode = 1;
		} else {
			mode = 0;
		}

		if (mode != 0) {
			owner.setMode((byte) 13);
		} else {
			
			((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.currentMode.stop();
			transition(false, 0);
			
		}

	}

	private void applyMode() {
		int mode = modeSettings.mode;

		if (mode == -1) {
			selectCityView();
			return;
		}

		int viewType = toModeIndex(mode);
		if (currentMode != viewType) {
			
			transition(false, 3);
			stop();
			onStart();
			actor.handler = this;
			actor.acquire();
			phase = 1;

		} else if (viewType == 0) {
			updateMenuState();
			int offsetX = 0;
			int offsetY = 0;

			switch (modeSettings.mode) {
				case 0:
					offsetX = 25;
					offsetY = 28;
					break;
				case 1: case 2: case 3:
					offsetX = 27;
					offsetY = 24;
					break;
			}
			
			menu.setOffsets((byte) offsetX, (byte) offsetY);
			
		}

	}

	private void updateMenuState() {
		if (currentMode == 0 || currentMode == 1) {
			setButtonLayout();
		}

		menu.updateText();
	}

	private void setButtonLayout() {
		int byte1;
		ModeSettings settings = modeSettings;
		if ((settings.mode == 1 || settings.mode == 2 || settings.mode == 3)
				&& settings.getCount() > 0) {
			byte1 = 184;
		} else {
			byte1 = 187 + (settings.mode << 1) + 1;
		}
		
		int byte2 = 187 + (modeSettings.mode << 1);
		
		int byte3;
		settings = modeSettings;
		if ((settings.mode == 1 || settings.mode == 2 || settings.mode == 3)
				&& settings.getCount() > 0) {
			byte3 = 185;
		} else {
			byte3 = -1;
		}

		menu.titleId = byte1;
		menu.messageId = byte2;
		menu.subtitleId = byte3;
	}

}
