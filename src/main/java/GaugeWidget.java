/**
 * A gauge made of a 146-pixel track, a fill bar, a frame sprite and a bottom bar. onEnter must run
 * before read, because read configures the frame that onEnter creates. attach places the parts in
 * row index-3 when index is below 7, else index-7, with rows 26 pixels apart. setValue scales 0 to
 * 255 onto the track with an 8-pixel minimum, so 128 gives 146*128/255 = 73 and 1 gives 8, while
 * -1 empties the bar. The fill image changes above 64 and at 191. onExit detaches all parts.
 */
public final class GaugeWidget extends StateHandler {

	public final void setValue(int value) {
		int w = 0;
		if (value != -1) {
			w = (BAR_MAX_W * value) / 255;
			if (w < BAR_MIN_W) w = BAR_MIN_W;
		}

		fill.setSize((short) w, fill.height);

		selectFrameImage(value);
	}

	private void selectFrameImage(int value) {
		int i = 0;
		if (value <= 64) i = 0;
		else if (value < 191) i = 1;
		else i = 2;

		fill.image = frameImages[i];
		fill.refresh();
	}

	public final void read(ObjectGraphReader reader, int index) {
		SpriteSheet tiles = (SpriteSheet) reader.getObjectAt(308);
		this.frame.tiles = tiles;

		this.frame.setIndex(this.frame.currentIndex);

		this.frame.setIndex(index - 3);

		tiles = (SpriteSheet) reader.getObjectAt(309);

		for (int i = 0; i < 3; ++i) {
			frameImages[i] = (SpriteSheet) reader.getObjectAt(i +  310);
		}

		this.track = new ImageWidget(tiles);
		this.fill = new ImageWidget(frameImages[0]);
		this.bottomBar = new ImageWidget((SpriteSheet) reader.getObjectAt(315));
	}

	public final void attach(SceneNode ref, int index) {
		final int visIdx = index < 7 ? index - 3 : index - 7;

		track.setParent(ref);
		fill.setParent(ref);
		frame.setParent(ref);

		track.setSize((short) BAR_MAX_W, (short) 14);
		fill.setSize((short) 0, (short) 14);

		final short frameY = (short) (FRAME_Y_BASE + visIdx * FRAME_Y_STEP);

		frame.setPosition(FRAME_X, frameY);

		short y = (short) (frameY + 2);

		track.setPosition(BAR_X, y);
		fill.setPosition(BAR_X, y);

		bottomBar.setParent(ref);
		bottomBar.setSize(BOTTOM_BAR_W, (short) 26);
		bottomBar.setPosition(BOTTOM_BAR_X, (short) (BOTTOM_BAR_Y_BASE + visIdx * BOTTOM_BAR_Y_STEP));
		bottomBar.pack();

		selectFrameImage(0);
	}

	public final void onEnter() {
		frame = new FrameSprite();
	}

	public final void onExit() {
		for (int i = 0; i < 3; ++i) frameImages[i] = null;

		if (track != null) {
			track.setParent(null);
			track = null;
		}

		if (fill != null) {
			fill.setParent(null);
			fill = null;
		}

		if (frame != null) {
			frame.setParent(null);
			frame = null;
		}

		if (bottomBar != null) {
			bottomBar.setParent(null);
			bottomBar = null;
		}
	}

	private static final int BAR_MAX_W = 146;

	private static final int BAR_MIN_W = 8;

	private static final short FRAME_X = 22;
	private static final short FRAME_Y_BASE = 10;
	private static final short FRAME_Y_STEP = 26;

	private static final short BAR_X = 72;

	private static final short BOTTOM_BAR_X = 14;
	private static final short BOTTOM_BAR_W = 212;
	private static final short BOTTOM_BAR_Y_BASE = 6;
	private static final short BOTTOM_BAR_Y_STEP = 26;

	public GaugeWidget() {
		frameImages = new SpriteSheet[3];
	}

	private ImageWidget bottomBar;
	private ImageWidget track;
	private ImageWidget fill;
	private FrameSprite frame;

	private SpriteSheet[] frameImages = null;
}
