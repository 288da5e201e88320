/** Stat region building helper. Uses a global sprite table and attaches elements to an external render target. */
public final class CellSpriteGroup 
{
	/**
	 * Layout selector: 1 gives a top margin of 24, a left margin of 14 and 31-pixel rows plus two
	 * extra labels; 0 gives 31-pixel rows with no margins; any other value gives zero row height,
	 * so all rows share the same y.
	 */
	private byte kind;
	/**
	 * Set by render and used by drawBars and the stat rows, so render must run before drawBars.
	 */
	private SceneNode canvas;
	/**
	 * Per-row background widgets, three rows each; created in loadSprites, sized and placed in
	 * render, attached in drawBars.
	 */
	private ImageWidget[] primaryBars, secondaryBars;
	/**
	 * Per-row status sprites whose frame is written by setIndicatorState; they are created once in
	 * the constructor and keep their objects across release.
	 */
	private FrameSprite[] indicators;
	/**
	 * Ten header strings read from archive objects 24 to 33; drawBars picks one by its computed
	 * template number.
	 */
	private ShortString[] lineTemplates;
	private WrappedTextView[] labels;
	private FrameSprite extraIndicator;
	private WrappedTextView extraLabel;
	private FrameSprite[] arrows;
	private WrappedTextView topLabel;
	private WrappedTextView leftLabel;
	private WrappedTextView rightLabel;
	private FrameSprite[] levelIndicators;
	private DrawableTile countLabel;
	private DrawableTile stateLabel;
	/**
	 * Must be assigned before loadSprites or drawBars, which read objects from its source; release
	 * hands it back to ImageCache and clears it.
	 */
	public ChannelState archive;
	/**
	 * Three fill sheets indexed by value band (0 low, 1 middle, 2 high) when a fill bar is
	 * coloured.
	 */
	private SpriteSheet[] tiles;
	private ImageWidget[] frameBars;
	private ImageWidget[] fillBars;
	private WrappedTextView title;
	/**
	 * Each scroller and canvas pair shows one text that may be wider than its clipped canvas: the
	 * top pair shows the header, the bottom pair the building type name, and the side pair a fixed
	 * text inside a row bar.
	 */
	private PathWalker topScroller;
	private SceneNode topCanvas;	
	private WrappedTextView bottomTitle;
	private PathWalker bottomScroller;
	private SceneNode bottomCanvas;
	private WrappedTextView sideTitle;
	private PathWalker sideScroller;
	private SceneNode sideCanvas;
	
	/** Remaps a sprite ID by mirroring. */
	public static short mirrorFrame(short index, byte bitflags) {
		// With bit 0x4, indices in the switch are swapped in pairs (29/30, 68/72, 70/73, 129/130,
		// 36/40, 38/41) or kept (0, 28, 31, 67); any other index becomes -1 before the other bits
		// are applied.
		short result = index;
		if ((bitflags & 0x4) == 0x4) {
			switch (index) {
			case 28:
				result = 28;
				break;
			case 29:
				result = 30;
				break;
			case 30:
				result = 29;
				break;
			case 31:
				result = 31;
				break;
			case 67:
				result = 67;
				break;
			case 73:
				result = 70;
				break;
			case 70:
				result = 73;
				break;
			case 72:
				result = 68;
				break;
			case 68:
				result = 72;
				break;
			case 130:
				result = 129;
				break;
			case 129:
				result = 130;
				break;
			case 40:
				result = 36;
				break;
			case 36:
				result = 40;
				break;
			case 38:
				result = 41;
				break;
			case 41:
				result = 38;
				break;
			case 0:
				result = 0;
				break;
			default:
				result = -1;
			}
		}
		// Bit 0x1 toggles bit 1 when bit 2 is set, and bit 0x2 toggles bit 0 when bit 3 is set;
		// e.g. index 29 with flags 0x5 maps to 30, and since 30 has bit 2 set it ends as 28.
		if ((bitflags & 0x1) == 0x1 && (result & 0x4) == 0x4)
			result ^= 0x2;
		if ((bitflags & 0x2) == 0x2 && (result & 0x8) == 0x8)
			result ^= 0x1;
		return result;
	}

	public CellSpriteGroup() {}
	
	/** Remaps a sprite ID by rotating. */
	public static short rotateFrame(short index, byte bitflags) {
		// Bit 0x4 swaps bit pairs (0,5), (2,7) and (1,4) while keeping bits 3 and 6, so index 1
		// becomes 32.
		short result = index;
		if ((bitflags & 0x4) == 0x4)
			result = (short) (((index & 0x5) << 5) | ((index & 0xa0) >> 5) | ((index & 0x2) << 3) | ((index & 0x10) >> 3) | (index & 0x48));
		// Bit 0x1 then swaps bits (2,3), (4,5) and (6,7), and bit 0x2 swaps bits 2-3 with 6-7 and
		// bit 0 with bit 1; the steps run in the order 4, 1, 2, and bits above 7 are dropped.
		if ((bitflags & 0x1) == 0x1)
			result = (short) (((result & 0x54) << 1) | ((result & 0xa8) >> 1) | (result & 0x3));
		if ((bitflags & 0x2) == 0x2)
			result = (short) (((result & 0xc) << 4) | ((result & 0xc0) >> 4) | ((result & 0x2) >> 1) | ((result & 0x1) << 1) | (result & 0x30));
		return result;
	}

	/** Creates and configures a group of the given kind. */
	public CellSpriteGroup(byte kind) {
		primaryBars = null;
		secondaryBars = null;
		indicators = null;
		lineTemplates = null;
		labels = null;
		arrows = null;
		levelIndicators = null;
		tiles = null;
		frameBars = null;
		fillBars = null;
		// kind has to be stored before the labels array is sized, because labelCount reads it.
		this.kind = kind;
		topScroller = new PathWalker();
		topCanvas = new SceneNode();
		bottomScroller = new PathWalker();
		bottomCanvas = new SceneNode();
		sideScroller = new PathWalker();
		sideCanvas = new SceneNode();
		primaryBars = new ImageWidget[3];
		secondaryBars = new ImageWidget[3];
		indicators = new FrameSprite[3];
		lineTemplates = new ShortString[10];
		labels = new WrappedTextView[labelCount()];
		arrows = new FrameSprite[3];
		levelIndicators = new FrameSprite[3];
		tiles = new SpriteSheet[3];
		frameBars = new ImageWidget[3];
		fillBars = new ImageWidget[3];
		// Only the indicator sprites exist up front; bars, sheets and labels stay null until
		// loadSprites or drawBars fills them.
		for (int i = 0; i < 3; i++) {
			levelIndicators[i] = new FrameSprite();
			indicators[i] = new FrameSprite();
		}
	}

	/** Loads the sprites used by the group. */
	public final void loadSprites() {
		// Header templates, title, labels and the indicator sheet all come from the group's own
		// archive, so archive must be set first.
		ObjectGraphReader reader = archive.source;
		for (int i = 0; i < 10; i++)
			lineTemplates[i] = (ShortString) reader.getObjectAt(i + 24);
		title = (WrappedTextView) reader.getObjectAt(17);
		for (int j = 0; j < labelCount(); j++) 
			labels[j] = (WrappedTextView) reader.getObjectAt(j + 18);
		SpriteSheet tileSheet = (SpriteSheet) reader.getObjectAt(3);
		for (int k = 0; k < 3; k++) {
			(indicators[k]).tiles = tileSheet;
			// Re-applying the current frame makes the sprite pick it up from the newly assigned
			// sheet.
			indicators[k].setIndex(indicators[k].currentIndex);
		}
		ChannelState wentry;
		// A second cache entry supplies the bar sheets; it is released at the end, while the
		// widgets keep references to the objects read from it.
		reader = (wentry = ImageCache.getEntry(1277991)).source;
		for (int l = 0; l < 3; l++) {
			tiles[l] = (SpriteSheet) reader.getObjectAt(l + 310);
		}
		for (int k = 0; k < 3; k++) {
			tileSheet = (SpriteSheet) reader.getObjectAt(309);
			frameBars[k] = new ImageWidget(tileSheet);
			// Fill bars start with the low-band sheet; drawBars replaces it per row.
			fillBars[k] = new ImageWidget(tiles[0]);
		}
		tileSheet = (SpriteSheet) reader.getObjectAt(315);
		for (int k = 0; k < 3; k++) {
			primaryBars[k] = new ImageWidget(tileSheet);
			secondaryBars[k] = new ImageWidget(tileSheet);
		}
		ImageCache.release(wentry);
	}

	/** Renders this group onto an external graphics canvas. */
	public final void render(SceneNode canvas) {
		this.canvas = canvas;
		// Kind 0 scrolls the canvas to its own current offsets.
		if (kind == 0)
			this.canvas.setScroll(this.canvas.offsetX, this.canvas.offsetY);
		int top = 0;
		int primaryX = 0;
		int secondaryX = 0;
		byte rowHeight = 0;
		if (kind == 1) {
			top = 24;
			primaryX = 14;
			secondaryX = 14;
			rowHeight = 31;
		} else if (kind == 0){
			rowHeight = 31;
		}
		// The secondary bar starts 32 pixels right of the primary one, e.g. x 46 for kind 1; row i
		// sits at y top + i * rowHeight, so row 2 of kind 1 is at 24 + 62 = 86.
		secondaryX += 32;
		for (int i = 0; i < 3; i++) {
			Element prim = primaryBars[i];
			prim.setSize((short) 25, (short) 24);
			prim.setPosition((short) primaryX, (short) (top + i * rowHeight));
			Element sec = secondaryBars[i];
			sec.setSize((short) 127, (short) 24);
			sec.setPosition((short) secondaryX, (short) (top + i * rowHeight));
		}
		for (int j = 0; j < labelCount(); j++) {
			labels[j].attach(this.canvas);
		}
		byte modeType;
		// Indicators are only placed when the current mode type is neither 4 nor 8; they sit 4
		// pixels inside the primary bar and start on frame 4.
		if ((modeType = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.currentMode.getType()) != 4 && modeType != 8) {
			top = 0;
			primaryX = 0;
			rowHeight = 0;
			if (kind == 1) {
				top = 24;
				primaryX = 14;
				rowHeight = 31;
			} else if (kind == 0)
				rowHeight = 31;
			short indicatorX = (short) (primaryX + 4);
			for (int u = 0; u < 3; u++) {
				(indicators[u]).setPosition(indicatorX, (short)(top + 4 + u * rowHeight));
				indicators[u].setIndex(4);
				indicators[u].attach(canvas);
			}
		}
	}

	/** Removes graphics associated with this object. */
	public final void release() {
		// Views are detached first, then references dropped so a later loadSprites or drawBars
		// must refill them.
		clearViews();
		for (int u = 0; u < 3; u++) {
			primaryBars[u] = null;
			secondaryBars[u] = null;
			if (indicators[u] != null) {
				indicators[u].tiles = null;
				indicators[u].setIndex(indicators[u].currentIndex);
			}
			frameBars[u] = null;
			fillBars[u] = null;
		}
		for (int k = 0; k < labelCount(); k++) {
			labels[k] = null;
		}
		extraIndicator = null;
		for (int j = 0; j < 3; j++) {
			arrows[j] = null;
		}
		for (int k = 0; k < 3; k++) {
			tiles[k] = null;
		}
		for (int i = 0; i < 10; i++) {
			lineTemplates[i] = null;
		}
		canvas = null;
		// Clearing archive after handing it back to ImageCache keeps a second release call from
		// releasing it twice.
		if (archive != null) {
			ImageCache.release(archive);
			archive = null;
		}
		title = null;
	}

	/** Recalculates and redraws the stat bars. */
	public final void drawBars() {
		PlacementTool placement;
		// The number shown in the header depends on the goal kind: 2 uses funds minus pending
		// cost, 3 uses the remaining queue count, and other kinds read stat 41 or 28.
		CityStatus status = (placement = ((GameMain) simcitydeluxe.game.main).state.cityStart.playState).target;
		Game game = ((GameMain) simcitydeluxe.game.main).state.cityStart.session;
		int amount;
		if (status.getGoalKind() == 2) {
			Budget budget;
			amount = (budget = game.budget).funds - budget.pendingCost;
		}
		else if (status.getGoalKind() == 3) {
			amount = placement.queue.getRemaining();
		}
		else {
			amount = status.readStat(status.usesSecondGoals() ? 41 : 28);
		}
		ShortString line = new ShortString('\0');
		int template = 1;
		int population = status.getGoalKind();
		boolean boxBelow = population == 1;
		boolean boxAbove = population == 2;
		boolean missionAbove = population == 3;
		// The template number comes from the mode type combined with the goal kind, and budget or
		// queue state where checked; mode types not listed keep template 1.
		switch (game.mode.currentMode.getType()) {
		case 0:
		case 6:
			if (boxAbove) {
				if (game.budget.isOverdrawn()) 
					template = 6;
				else 
					template = 5;
			} else if (missionAbove) {
				if (placement.queue.getRemaining() > 1) 
					template = 8;
				else 
					template = 9;
			} else {
				template = 1;
			}
			break;
		case 4: case 8: case 11: case 16:
			if (boxAbove) 
				template = 5;
			else if (missionAbove) 
				template = 8;
			else 
				template = 0;
			break;
		case 5:
		case 9:
			if (boxBelow || boxAbove || missionAbove) 
				template = 7;
			else 
				template = 4;
			break;
		case 7:
			if (game.budget.isOverdrawn()) 
				template = 3;
			else 
				template = 2;
			break;
		default:
			break;
		}
		line.concat(lineTemplates[template]);
		// Templates 0, 5, 8 and 9 append one number; 1 and 4 append progress then the total, other
		// templates append nothing.
		switch (template) {
		case 0: case 5: case 8: case 9: // simple count
			WorldUtils.writeString(line, amount);
			break;
		case 1: case 4:
			int val;
			// Progress is elapsed periods plus one, capped at the total: with periods 10, start 4
			// and amount 20 it writes 7 then 20.
			if ((val = game.clock.periods - placement.startTime) >= amount) 
				val = amount;
			else 
				val++;
			WorldUtils.writeString(line, val);
			WorldUtils.writeString(line, amount);
			break;
		default:
			break;
		}
		title.setText(new ShortString(line));
		// The title is at least as wide as the canvas, so a longer text overflows the 17-pixel
		// clipped strip at the canvas bottom and is moved by the scroller.
		short newWidth = (canvas.width > (title.lineWidths[0]) ? canvas.width : title.lineWidths[0]);
		title.setSize(newWidth, title.height);
		title.attach(topScroller);
		topCanvas.setSize(canvas.width, (short)17);
		topScroller.init(title, topCanvas, 40, 2, 1000);
		topScroller.attach(topCanvas);
		topCanvas.setPosition((short)0, (short)(canvas.height - 17));
		topCanvas.clipsChildren = true;
		topCanvas.attach(canvas);
		topScroller.activate();
		// Rows are handed out in order: stats from flag 1, then flag 4, flag 8 and flag 2; the row
		// arrays hold three entries, so the selected stats and flags together must fit in three
		// rows.
		int row = 0; // index of the row the next item is placed in
		CityStatus goal;
		if ((goal = ((GameMain) simcitydeluxe.game.main).state.playState.target).hasFlag((byte) 1)) {
			for (int stat = 0; stat <= 12; stat++) {
				int b2 = row;
				if (((GameMain) simcitydeluxe.game.main).state.playState.target.hasStat(CityStatus.bitForIndex((byte) stat))) {
					int b3 = row;
					CityStatus zone = ((GameMain) simcitydeluxe.game.main).state.playState.target;
					ObjectGraphReader bank = archive.source;
					primaryBars[b3].attach(canvas);
					primaryBars[b3].invalidate();
					secondaryBars[b3].attach(canvas);
					secondaryBars[b3].invalidate();
					int value = zone.statValue(CityStatus.bitForIndex((byte) stat));
					boolean primary = false;
					int top = 0;
					int offset = 0;
					byte rowHeight = 0;
					if (kind == 1) {
						top = 24;
						offset = 14;
						rowHeight = 31;
					} else if (kind == 0)
						rowHeight = 31;
					// True for stats 2 to 12: these get a level icon, a framed fill bar and a
					// colour band.
					boolean residential = stat != 0 && stat != 1 && stat >= 0 && stat <= 12;
					if (residential) {
						ChannelState wEntry = ImageCache.getEntry(1277991);
						SpriteSheet tileSheet = (SpriteSheet) wEntry.source.getObjectAt(308);
						ImageCache.release(wEntry);
						levelIndicators[b3].tiles = tileSheet;
						levelIndicators[b3].setIndex(levelIndicators[b3].currentIndex);
						// The frame is the stat number minus 5, e.g. stat 7 shows frame 2.
						levelIndicators[b3].setIndex((stat >= 13 && stat <= 14 ? (byte) 9 : (byte) stat) - 5);
						levelIndicators[b3].attach(canvas);
						levelIndicators[b3].setPosition((short) (offset + 35), (short) (top + 3 + b3 * rowHeight));
						frameBars[b3].attach(canvas);
						fillBars[b3].attach(canvas);
						// When selectedIndex is 8 the bar is narrower (79) and starts further
						// right (x 76 + offset), leaving room for the count label at x 60 +
						// offset.
						primary = zone.selectedIndex != 8;
						int width = primary ? 95 : 79;
						int maxBoxWidth = primary ? 60 : 76;
						frameBars[b3].setSize((short) width, (short) 14);
						fillBars[b3].setSize((short) 0, (short) 14);
						frameBars[b3].setPosition((short) (maxBoxWidth + offset), (short) (5 + top + b3 * rowHeight));
						fillBars[b3].setPosition((short) (maxBoxWidth + offset), (short) (5 + top + b3 * rowHeight));
						width = ((GameMain) simcitydeluxe.game.main).state.playState.target.selectedIndex != 8 ? 95 : 79;
						// Fill width scales a 0 to 255 value to the bar width and is clamped to at
						// least 8; e.g. value 128 in a 95-wide bar gives 12160 / 255 = 47.
						int fillW = value * width / 255;
						if (fillW < 8) 
							fillW = 8;
						else if (fillW > width) 
							fillW = width;
						fillBars[b3].setSize((short) fillW, fillBars[b3].height);
						byte colorIndex;
						// Values up to 64 use sheet 0, 65 to 190 sheet 1, and 191 or more sheet 2.
						if (value <= 64) 
							colorIndex = 0;
						else if (value < 191) 
							colorIndex = 1;
						else 
							colorIndex = 2;
						ImageWidget object;
						(object = fillBars[b3]).image = tiles[colorIndex];
						object.invalidate();
						if (!primary) {
							(countLabel = (DrawableTile) bank.getObjectAt(10)).setPosition((short) (offset + 60), (short) (top + (24 - countLabel.height) / 2 + b3 * rowHeight));
							countLabel.attach(canvas);
						}
					} else if (stat == 0) {
						SpriteSheet tileSheet = (SpriteSheet) bank.getObjectAt(2);
						(extraIndicator = new FrameSprite()).tiles = tileSheet;
						extraIndicator.setIndex(extraIndicator.currentIndex);
						extraIndicator.setIndex(2);
						extraIndicator.attach(canvas);
						extraIndicator.setPosition((short) (offset + 36), (short) (top + 3));
						extraLabel = (WrappedTextView) bank.getObjectAt(4);
						extraLabel.setText(NetworkPlanner.formatMoney(value, false));
						extraLabel.attach(canvas);
						extraLabel.setPosition((short) (offset + 60), (short) (top + 4));
						primary = zone.selectedIndex != 8;
						if (!primary) {
							stateLabel = (DrawableTile) bank.getObjectAt(11);
							// Right-aligns the state label against the 95-wide bar: x = offset +
							// 155 - text width - 16.
							stateLabel.setPosition((short) (offset + 60 + 95 - extraLabel.lineWidths[0] - 15 - 1), (short) (top + (24 - stateLabel.height) / 2));
							stateLabel.attach(canvas);
						}
					} else if (stat == 1) {
						topLabel = (WrappedTextView) bank.getObjectAt(5);
						topLabel.attach(canvas);
						topLabel.setPosition((short) (offset + 36), (short) (4 + top + b3 * rowHeight));
						for (int u = 0; u < 3; u++) 
							arrows[u] = (FrameSprite) bank.getObjectAt(u + 12);
						SpriteSheet tileSheet1 = (SpriteSheet) bank.getObjectAt(15);
						SpriteSheet tileSheet2 = (SpriteSheet) bank.getObjectAt(16);
						// selects the arrow that is drawn with the first tile sheet
						byte boldArrowIndex = value < 85 ? (byte) 2 : (value < 170 ? (byte) 0 : (byte) 1);
						for (int u = 0; u < 3; u++) {
							(arrows[u]).tiles = u == boldArrowIndex ? tileSheet1 : tileSheet2;
							arrows[u].setIndex(arrows[u].currentIndex);
							arrows[u].attach(canvas);
							int xOffset = u == 0 ? 119 : (u == 1 ? 138 : (u == 2 ? 100 : -1));
							arrows[u].setPosition((short) ( xOffset + offset), (short) (3 + top + b3 * rowHeight));
						}
					}
					// Marks the row's indicator for this stat with requirement type 1.
					setIndicatorState(b3, (byte) 1, (byte) stat);
					b2++;
				}
				row = b2;
			}
		}
		if (goal.hasFlag((byte) 4)) {
			int b2 = row;
			primaryBars[row].attach(canvas);
			primaryBars[row].invalidate();
			secondaryBars[row].attach(canvas);
			secondaryBars[row].invalidate();
			int value = ((GameMain) simcitydeluxe.game.main).state.playState.target.statValue(2048);
			int top = 0;
			int offset = 0;
			byte rowHeight = 0;
			if (kind == 1) {
				top = 24;
				offset = 14;
				rowHeight = 31;
			} else if (kind == 0)
				rowHeight = 31;
			ObjectGraphReader reader2 = archive.source;
			leftLabel = (WrappedTextView) reader2.getObjectAt(6);
			leftLabel.attach(canvas);
			leftLabel.setPosition((short) (36 + offset), (short) (4 + top + b2 * rowHeight));
			rightLabel = (WrappedTextView) reader2.getObjectAt(7);
			// The money value for flag 4 is stat 2048, formatted with the second argument true,
			// unlike the stat 0 amount.
			rightLabel.setText(NetworkPlanner.formatMoney(value, true));
			rightLabel.attach(canvas);
			rightLabel.setPosition((short) (60 + offset), (short) (4 + top + b2 * rowHeight));
			setIndicatorState(b2, (byte) 4, (byte) -1);
			row++;
		}
		if (goal.hasFlag((byte) 8)) {
			int b2 = row;
			primaryBars[row].attach(canvas);
			primaryBars[row].invalidate();
			secondaryBars[row].attach(canvas);
			secondaryBars[row].invalidate();
			ObjectGraphReader reader = archive.source;
			bottomTitle = (WrappedTextView) reader.getObjectAt(8);
			// Stat 4096 is narrowed to a byte and used as the record key for the type name text.
			byte buildingType = (byte) ((GameMain) simcitydeluxe.game.main).state.playState.target.statValue(4096);
			ChannelState typeTexts;
			ShortString typeName = TerrainData.getRecord(typeTexts = ImageCache.getEntry(-2144763841), buildingType, 0);
			WrappedTextView object;
			(object = bottomTitle).setText(new ShortString(typeName));
			// The name is at least 119 wide, the width of its clipped window, so longer names
			// scroll.
			int labelWidth = 119 > (object.lineWidths[0]) ? 119 : object.lineWidths[0];
			object.setSize((short) labelWidth, object.height);
			ImageWidget rowBar = secondaryBars[row];
			bottomTitle.attach(bottomScroller);
			bottomCanvas.setSize((short) 119, (short) 17);
			bottomScroller.init(bottomTitle, bottomCanvas, 40, 2, 1000);
			bottomScroller.attach(bottomCanvas);
			// The 17-high window is centred in the row bar; with the 24-pixel height set by render
			// it sits at y 3.
			bottomCanvas.setPosition((short) 4, (short) ((rowBar.height - 17) / 2));
			bottomCanvas.clipsChildren = true;
			bottomCanvas.attach(rowBar);
			bottomScroller.activate();
			// The cache entry is released after the name has been copied into a new string for the
			// label.
			ImageCache.release(typeTexts);
			setIndicatorState(b2, (byte) 8, (byte) -1);
			row++;
		}
		if (goal.hasFlag((byte) 2)) {
			int b2 = row;
			primaryBars[row].attach(canvas);
			primaryBars[row].invalidate();
			secondaryBars[row].attach(canvas);
			secondaryBars[row].invalidate();
			// Flag 2 uses the same scrolling layout as flag 8 but with a fixed text object; as the
			// last section it does not advance row.
			sideTitle = (WrappedTextView) archive.source.getObjectAt(9);
			WrappedTextView object;
			int labelWidth = 119 > ((object = sideTitle).lineWidths[0]) ? 119 : object.lineWidths[0];
			object.setSize((short) labelWidth, object.height);
			ImageWidget rowBar = secondaryBars[row];
			sideTitle.attach(sideScroller);
			sideCanvas.setSize((short) 119, (short) 17);
			sideScroller.init(sideTitle, sideCanvas, 40, 2, 1000);
			sideScroller.attach(sideCanvas);
			sideCanvas.setPosition((short) 4, (short) ((rowBar.height - 17) / 2));
			sideCanvas.clipsChildren = true;
			sideCanvas.attach(rowBar);
			sideScroller.activate();
			setIndicatorState(b2, (byte) 2, (byte) -1);
		}
	}

	/** Detaches the views from their parents (doesn't call GC). */
	public final void clearViews() {
		// Scrollers are detached, reset to state 0 and removed from the timeline so they stop
		// moving detached text.
		if (topScroller != null) {
			topScroller.attach(null);
			(topScroller).state = 0;
			topScroller.leaveTimeline();
		}
		if (topCanvas != null) {
			(topCanvas).attach(null);
		}
		if (bottomScroller != null) {
			bottomScroller.attach(null);
			(bottomScroller).state = 0;
			bottomScroller.leaveTimeline();
		}
		if (bottomCanvas != null) {
			(bottomCanvas).attach(null);
		}
		if (sideScroller != null) {
			(sideScroller).attach(null);
			(sideScroller).state = 0;
			(sideScroller).leaveTimeline();
		}
		if (sideCanvas != null) {
			(sideCanvas).attach(null);
		}
		for (int u = 0; u < 3; u++) {
			if (primaryBars[u] != null)
				(primaryBars[u]).attach(null);
			if (secondaryBars[u] != null)
				(secondaryBars[u]).attach(null);
			if (indicators[u] != null)
				(indicators[u]).attach(null);
			// Level icons also lose their sheet, so drawBars must assign it again before showing
			// them.
			if (levelIndicators[u] != null) {
				(levelIndicators[u]).attach(null);
				(levelIndicators[u]).tiles = null;
				levelIndicators[u].setIndex(levelIndicators[u].currentIndex);
			}
			if (frameBars[u] != null)
				(frameBars[u]).attach(null);
			if (fillBars[u] != null)
				(fillBars[u]).attach(null);
		}
		for (int k = 0; k < labelCount(); k++) {
			if (labels[k] != null)
				(labels[k]).attach(null);
		}
		// Per-draw objects are nulled as well as detached so the next drawBars reads fresh
		// objects; title, labels, arrows and bars are only detached because they are reused.
		if (extraIndicator != null) {
			extraIndicator.attach(null);
			extraIndicator = null;
		}
		if (extraLabel != null) {
			extraLabel.attach(null);
			extraLabel = null;
		}
		for (int j = 0; j < 3; j++) {
			if (arrows[j] != null)
				(arrows[j]).attach(null);
		}
		if (topLabel != null) {
			topLabel.attach(null);
			topLabel = null;
		}
		if (leftLabel != null) {
			leftLabel.attach(null);
			leftLabel = null;
		}
		if (rightLabel != null) {
			rightLabel.attach(null);
			rightLabel = null;
		}
		if (title != null)
			title.attach(null);
		if (bottomTitle != null) {
			bottomTitle.attach(null);
			bottomTitle = null;
		}
		if (sideTitle != null) {
			sideTitle.attach(null);
			sideTitle = null;
		}
		if (countLabel != null) {
			countLabel.attach(null);
			countLabel = null;
		}
		if (stateLabel != null) {
			stateLabel.attach(null);
			stateLabel = null;
		}
	}

	/** Number of light labels used by this kind of group. */
	private int labelCount() {
		// Only kind 1 has labels; kind must not change after construction, since the labels array
		// was sized from this value.
		return kind == 1 ? 2 : 0;
	}
	
	/** Sets the indicator of the given row according to whether the stat's requirement is met. */
	private void setIndicatorState(int row, byte type, byte stat) {
		CityStatus status;
		// In states 0, 1 and 4 the indicator only shows met (frame 0) or unmet (frame 1).
		boolean warn = (status = ((GameMain) simcitydeluxe.game.main).state.playState.target).state == 1 || status.state == 0 || status.state == 4;
		byte color = 0;
		boolean isSupported = status.checkRequirement(type, stat);
		// In other states an unmet requirement shows 4 for the flag rows (stat -1); for a stat it
		// shows 3 if the stat's signal layer is increasing, 2 if it is decreasing, otherwise 4; a
		// met requirement is always frame 0.
		color = warn ? (isSupported ? (byte) 0 : (byte) 1) : ((isSupported) ? (byte) 0 : (stat == -1) ? (byte) 4 : 
			(CityModel.getInstance().map.signals.layers[stat].isIncreasing()) ? (byte) 3 : 
			(CityModel.getInstance().map.signals.layers[stat].isDecreasing()) ? (byte) 2 : (byte) 4);
		indicators[row].setIndex(color);
	}
}
