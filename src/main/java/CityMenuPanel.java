public final class CityMenuPanel extends CursorListView {
	public CityMenuPanel() {
		super(18, 1179684);
	}

	@Override
	public final void refreshButtons() {
		super.refreshButtons();
		if (this.parent != null && this.parent.index != 13) {
			int indexOf = WorldUtils.indexOfEntry(this.itemList, -45);

			if (indexOf >= 0) {
				WorldUtils.removeSprite((ItemListWidget) this.itemList, indexOf);
			}
		}

		ToolState toolState = ((GameMain) simcitydeluxe.game.main).state.settings;
		CarouselMenu carouselMenu = (CarouselMenu) this.script.getObjectAt(6);
		int flag;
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
	public final void tick() {
		super.tick();
		boolean expression = this.itemList.getItem(this.itemList.selectedIndex).priority == (byte) 252;
		this.leftPanel.setEnabledState(expression);
	}

	@Override
	public final boolean onCommand(int delay) {
		boolean flag = false;
		if (delay == -60) {
			flag = !((GameMain) simcitydeluxe.game.main).state.sound.enabled;
		}

		boolean value = super.onCommand(delay);
		InputHandler input = ((GameMain) simcitydeluxe.game.main).state.sound;
		if (flag) {
			((SpriteAnimator) input).playTrack(1);
		}

		return value;
	}

	@Override
	public final boolean dispatch(Element element, int event, int delay) {
		boolean result = super.dispatch(element, event, delay);
		if (event == -127) {
			if (element instanceof ToggleWidget) {
				if (((ToggleWidget) element).priority == (byte) 252) {
					this.leftPanel.setEnabledState(delay == 1);
				}
			}
		} else {
			if (event == -111 && delay == 1) {
				CarouselMenu carouselMenu = (CarouselMenu) element;
				ToggleWidget item = carouselMenu.getItem(carouselMenu.selectedIndex);
				byte x = item.priority;
				if (x != (byte) 252 && x != (byte) 253) {
					result = onCommand(item.delay);
				}
			}
		}

		return result;
	}

	@Override
	public final boolean canHandle(int modifierEvent) {
		if (modifierEvent == 1) {
			return SaveData.current().slots[0].isAvailable(1);
		} else {
			return super.canHandle(modifierEvent);
		}
	}

	@Override
	public final void onKey(int key) {
		if (key == 1) {
			SaveData.current().write(0);
		}
	}
}
