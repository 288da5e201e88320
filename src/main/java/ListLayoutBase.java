/**
 * Lays out a two-level menu: categories holds the rows and lists holds each row's carousel of
 * cells. layoutRows maps each controller cell state to an icon: 1 becomes 1, or 2 when selected; 2
 * becomes 3; 4 stays 4; anything else is hidden. An unselected row shows 2 if all its cells are 1,
 * else 3 if any is 2, else 4 if any is 4. Rows above the selection sit 40 apart. The selected cell
 * sits at x 63, with other cells spaced 28 apart on either side. saveRowSelection keeps each row's
 * column.
 */
public abstract class ListLayoutBase extends ForwardingWidget {

	public ListLayoutBase(StepController2 controller, int rowCount, int cellCount) {
		this.controller = controller;

		this.lists = new CarouselMenu[rowCount];

		this.rowsA = new Sprite[cellCount];
		this.rowsB = new Sprite[cellCount];

		this.imagesA = new SpriteSheet[cellCount];
		this.imagesB = new SpriteSheet[cellCount];

		this.rowSelections = new int[rowCount];

		this.tweenGroup = new ChildGroup();

		this.tweener = new PixelBuffer2();
	}

	public void setArchive(ChannelState archive) {
		this.archive = archive;
	}

	public boolean isReady() {
		return this.archive != null && archive.isLoaded();
	}

	public void loadImages() {
		final ObjectGraphReader data = archive.source;

		iconNormal = (SpriteSheet) data.getObjectAt(60);
		iconPressed = (SpriteSheet) data.getObjectAt(61);
		iconHover = (SpriteSheet) data.getObjectAt(62);

		header = (DrawableTile) data.getObjectAt(37);

		short[] keyframes = (short[]) data.getObjectAt(36);

		this.tweener.keyframes = keyframes;

		this.offsets = (short[]) data.getObjectAt(73);

		this.slideIn = (PixelBuffer2) data.getObjectAt(72);
		this.slideOut = (PixelBuffer2) data.getObjectAt(74);
	}

	public void releaseAll() {
		if (root != null) {
			root.setParent(null);

			root = null;
		}

		categories = null;

		iconNormal = null;
		iconPressed = null;
		iconHover = null;

		if (header != null) {
			header.setParent(null);

			header = null;
		}

		this.tweenGroup.removeChild(this.tweener);
		this.tweenGroup.leaveTimeline();

		this.tweener.attach(null, this.tweener.track);
		this.tweener.keyframes = null;

		for (int i = 0; i < lists.length; ++i) {
			lists[i] = null;
		}

		for (int i = 0; i < rowsA.length; ++i) rowsA[i] = null;

		for (int i = 0; i < rowsB.length; ++i) rowsB[i] = null;

		for (int i = 0; i < imagesA.length; ++i) imagesA[i] = null;

		for (int i = 0; i < imagesB.length; ++i) imagesB[i] = null;

		if (panel != null) {
			panel.setParent(null);
			panel.dispose();
		}

		archive = null;
	}

	public final boolean isShowing() {
		return root.isShowing();
	}

	public final boolean onTouch(Element source, int event, int value) {
		return super.onTouch(source, event, value);
	}

	public void show(boolean animate) {
		animateIn(true);

		this.slideIn.attach(categories.childAt(0), this.slideIn.track);

		((GameMain) simcitydeluxe.game.main).state.actionBar.play(6, (byte) 1);
	}

	public final void applyIconState(ToggleWidget item, byte state, boolean selected, boolean isRow) {
		final SceneNode item2 = (SceneNode) item.childAt(0);

		final FrameSprite spr = (FrameSprite) item2.childAt(2);

		if (state == 0 || (isRow && selected && state == 4)) {
			spr.setVisible(false);

			return;
		}

		short dx = 0;
		short dy = 0;

		if (state == 3) {
			spr.tiles = iconPressed;

			spr.setIndex(spr.currentIndex);

			dx = 4;
			dy = -4;

		} else if (state == 4) {
			spr.tiles = iconHover;

			spr.setIndex(spr.currentIndex);

			dx = 4;
			dy = -4;

			this.tweener.attach(spr, this.tweener.track);

		} else {
			spr.tiles = iconNormal;

			spr.setIndex(spr.currentIndex);
		}

		spr.setIndex(state == 2 ? 1 : 0);

		final DrawableTile backing = (DrawableTile) item2.childAt(0);

		spr.setPosition((short) (backing.x + backing.width - spr.width + dx), (short) (backing.y + dy));

		spr.setVisible(true);
	}

	public static byte mapIconState(byte cellState, boolean selected) {
		switch (cellState) {
			case 1:
				return (byte) (selected ? 2 : 1);

			case 2:
				return (byte) 3;

			case 4:
				return (byte) 4;

			default:
				return (byte) 0;
		}
	}

	public final void refreshSelection() {
		Element element = categories.childAt(0);

		element.setPosition(element.x, (short) -element.height);
		lists[categories.selectedIndex].setVisible(false);
		this.panel.setVisible(false);
		header.setVisible(false);
	}

	public final void layoutRows() {
		final StepController2 controller = this.controller;

		int rowCount = getRowCount();

		for (int i = 0; i < rowCount; ++i) {
			ToggleWidget element = this.categories.getItem(i);

			final CarouselMenu row = this.lists[i];

			final int cellCount = row.itemCount;

			final boolean selectedRow = controller.categories.selectedIndex == i;

			boolean hasHover = false;
			boolean hasVisited = false;
			boolean allCompleted = true;

			for (int j = 0; j < cellCount; ++j) {
				final ToggleWidget cell = row.getItem(j);

				final boolean selectedCell = selectedRow && controller.currentIndex() == j;

				byte cellState = controller.getCell(i, j);

				if (cellState != 1) {
					allCompleted = false;

					if (cellState == 2) hasVisited = true;
					else if (cellState == 4) hasHover = true;
				}

				layoutCell(i, j, cell, selectedCell);

				applyIconState(cell, mapIconState(cellState, selectedCell), selectedCell, false);
			}

			byte rowState;

			if (selectedRow) {
				rowState = 0;

			} else if (allCompleted) {
				rowState = 2;

			} else if (hasVisited) {
				rowState = 3;

			} else if (hasHover) {
				rowState = 4;

			} else {
				rowState = 0;
			}

			layoutRow(element, selectedRow);

			applyIconState(element, rowState, selectedRow, true);
		}

		CarouselMenu outer = this.categories;

		final int oldIdx = this.selectedRow;

		final int newIdx = outer.selectedIndex;

		final CarouselMenu inner = lists[newIdx];

		final int oldCol = inner.selectedIndex;

		final int newCol = rowSelections[newIdx];

		if (newIdx != oldIdx) {
			final CarouselMenu outer2 = lists[oldIdx];

			outer2.setVisible(false);
		}

		rowCount = outer.selectedIndex;

		Element selected = outer.getItem(rowCount);

		int rows = outer.itemCount;

		final SceneNode list = (SceneNode) outer.childAt(0);

		list.setScroll((short) 0, (short) 0);

		int offset;

		if (list.y <= -list.height) offset = rowCount * 36;
		else offset = 20 - list.y;

		selected.setPosition((short) 0, (short) offset);

		int nextEdge = offset;

		for (int i = rowCount - 1; i >= 0; --i) {
			nextEdge -= 40;

			final Element item = outer.getItem(i);

			item.setPosition((short) 0, (short) nextEdge);
		}

		nextEdge = offset + 40 + 4;

		nextEdge -= 4;

		for (int i = rowCount + 1; i < rows; ++i) {
			Element item = outer.getItem(i);

			item.setPosition((short) 0, (short) nextEdge);

			nextEdge += 36;
		}

		if (oldCol != newCol) {
			saveRowSelection();
		}

		rows = inner.selectedIndex;

		selected = inner.getItem(rows);

		((SceneNode) inner.childAt(0)).setScroll((short) 0, (short) 0);

		selected.setPosition((short) 63, (short) 0);

		int count = inner.itemCount;

		int baseOffset = 102;

		int prevOffset = -20;

		for (int i = rows - 1; i >= 0; --i) {
			ToggleWidget item = inner.getItem(i);

			item.setPosition((short) prevOffset, (short) 0);

			prevOffset -= 28;
		}

		for (int i = rows + 1; i < count; ++i) {
			ToggleWidget item = inner.getItem(i);

			item.setPosition((short) baseOffset, (short) 0);

			baseOffset += 28;
		}

		onRowSelected(newIdx, oldCol);
	}

	public abstract void onRowSelected(int row, int col);

	public final void saveRowSelection() {
		final int idx = categories.selectedIndex;

		final CarouselMenu currentRow = lists[idx];

		final int selected = currentRow.selectedIndex;

		rowSelections[idx] = selected;
	}

	public StepController2 controller;

	public GameScene panel;

	public ChannelState archive;

	public int selectedRow;

	public CarouselMenu categories;

	private SpriteSheet iconNormal;
	private SpriteSheet iconPressed;
	private SpriteSheet iconHover;
	public DrawableTile header;

	public ChildGroup tweenGroup;
	public PixelBuffer2 tweener;
	public PixelBuffer2 slideIn;
	public PixelBuffer2 slideOut;

	public int[] rowSelections = null;

	public SceneNode root;

	public Sprite[] rowsA = null;
	public Sprite[] rowsB = null;

	public SpriteSheet[] imagesA = null;
	public SpriteSheet[] imagesB = null;

	public CarouselMenu[] lists = null;

	public short[] offsets;

	public abstract int getRowCount();

	public abstract void layoutRow(ToggleWidget element, boolean selected);

	public abstract void layoutCell(int row, int col, ToggleWidget element, boolean selected);

	public final void animateIn(boolean focusSelected) {
		final CarouselMenu menu = this.categories;
		final Element element = menu.childAt(0);

		final short x = element.x;
		final int idx = menu.selectedIndex;

		final int[] start = new int[]{x, element.y};
		final int[] end = new int[]{x, element.y};

		if (focusSelected) {
			end[1] = 20 - idx * 36;

		} else {
			end[1] = -element.height;
		}

		// height / 44 rounded up, computed in 16.16 fixed point
		final int scroll = -(-((menu.height << 16) / 44) >> 16 << 16) >> 16;
		final int idx2 = menu.itemCount - idx + 1;

		final short diff = (short) ((idx < idx2 ? scroll : idx2) * 60);

		SampleCodec.writeSlot(0, (short) 0, start, offsets);
		SampleCodec.writeSlot(1, diff, end, offsets);

		((GameMain) simcitydeluxe.game.main).state.actionBar.setSlideLimit(diff);
	}
}
