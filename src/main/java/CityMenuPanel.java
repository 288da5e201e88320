/**
 * A cursor-driven menu list that keeps its toggles in step with game state. refreshButtons feeds
 * the sound flag and the settings mode into the carousels at script slots 6 and 7. takeFocus and
 * dispatch enable the left panel from the selected item's priority byte. onCommand plays a track
 * when command -60 arrives while sound is off, and canHandle and signal tie phase 1 and event 1 to
 * save slot 0.
 */
public final class CityMenuPanel extends CursorListView {
	public CityMenuPanel() {
		super(18, 1179684);
	}

	@Override
	public final void refreshButtons() {
		super.refreshButtons();
		// Entry -45 is removed from the list unless the parent's index is 13; nothing is removed
		// when there is no parent.
		if (this.parent != null && this.parent.index != 13) {
			int indexOf = WorldUtils.indexOfEntry(this.itemList, -45);

			if (indexOf >= 0) {
				WorldUtils.removeSprite(this.itemList, indexOf);
			}
		}

		ToolState toolState = ((GameMain) simcitydeluxe.game.main).state.settings;
		CarouselMenu carouselMenu = (CarouselMenu) this.script.getObjectAt(6);
		int flag;
		// The flag is 1 when sound is enabled and 0 otherwise. It goes to layoutItems with the
		// carousel at slot 6, while slot 7 gets the settings mode.
		if (((GameMain) simcitydeluxe.game.main).state.sound.enabled) {
			flag = 1;
		} else {
			flag = 0;
		}

		ByteStream.layoutItems(carouselMenu, flag, 0);
		ByteStream.layoutItems((CarouselMenu) this.script.getObjectAt(7), toolState.mode, 0);
		SavedRecords.layoutItems(this.itemList, 8, this.savedIndex, 1);
	}

	@Override
	public final void takeFocus() {
		super.takeFocus();
		boolean selectable = this.itemList.getItem(this.itemList.selectedIndex).priority == (byte) 252;
		this.leftPanel.setEnabledState(selectable);
	}

	@Override
	public final boolean onCommand(int command) {
		// The sound state is read before super.onCommand runs, because the command may change it;
		// track 1 plays only when -60 arrives while sound was off.
		boolean turnsSoundOn = false;
		if (command == -60) {
			turnsSoundOn = !((GameMain) simcitydeluxe.game.main).state.sound.enabled;
		}

		boolean handled = super.onCommand(command);
		InputHandler sound = ((GameMain) simcitydeluxe.game.main).state.sound;
		if (turnsSoundOn) {
			sound.playTrack(1);
		}

		return handled;
	}

	@Override
	public final boolean dispatch(Element element, int event, int value) {
		boolean result = super.dispatch(element, event, value);
		// Event -127 from a toggle with priority 252 enables the left panel when value is 1 and
		// disables it otherwise. Event -111 with value 1 on a carousel runs the selected item's
		// command unless its priority is 252 or 253, and that result replaces the one from super.
		if (event == -127) {
			if (element instanceof ToggleWidget) {
				if (((ToggleWidget) element).priority == (byte) 252) {
					this.leftPanel.setEnabledState(value == 1);
				}
			}
		} else {
			if (event == -111 && value == 1) {
				CarouselMenu carouselMenu = (CarouselMenu) element;
				ToggleWidget item = carouselMenu.getItem(carouselMenu.selectedIndex);
				byte kind = item.priority;
				if (kind != (byte) 252 && kind != (byte) 253) {
					result = onCommand(item.command);
				}
			}
		}

		return result;
	}

	@Override
	public final boolean canHandle(int phase) {
		// Phase 1 is answered by syncing save slot 0 with argument 1; other phases go to the
		// superclass.
		if (phase == 1) {
			return SaveData.current().slots[0].sync(1);
		} else {
			return super.canHandle(phase);
		}
	}

	@Override
	public final void signal(int event) {
		// Event 1 writes slot 0 of the current save data; other events are ignored and not passed
		// on.
		if (event == 1) {
			SaveData.current().write(0);
		}
	}
}
