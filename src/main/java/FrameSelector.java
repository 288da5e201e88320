/**
 * A slide panel that highlights one of three frame sprites according to
 * CityModel.evaluateLot(type, rci). loadViews fetches the frames from the index the subclass gives
 * and adds a 63x24 progress image under the node at getFrameIndex(). It releases its cache entry
 * before calling super. onLayout needs those frames loaded: a result below 85 lights frame 2, 85
 * to 169 lights frame 0, and 170 or more lights frame 1, so 120 lights frame 0.
 */
public abstract class FrameSelector extends SlidePanel {
	private ImageWidget progressBar;

	public FrameSelector(GameScreen ctx) {
		super(ctx);

		frames = new FrameSprite[3];
	}

	public final void loadViews() {
		final ChannelState res = ImageCache.getEntry(98307);

		final ObjectGraphReader data = res.source;

		for (int i = 0; i < 3; ++i) {
			frames[i] = (FrameSprite) resources.source.getObjectAt(getFirstFrameIndex() + i);
		}

		final Element view = progressBar = new ImageWidget((SpriteSheet) data.getObjectAt(4));
		view.setParent((SceneNode) resources.source.getObjectAt(getFrameIndex()));
		view.setSize((short) 63, (short) 24);
		view.pack();

		ImageCache.release(res);

		super.loadViews();
	}

	public final void disposeViews() {
		if (progressBar != null) {
			progressBar.setParent(null);
			progressBar = null;
		}

		for (int i = 0; i < 3; ++i) {
			frames[i] = null;
		}

		super.disposeViews();
	}

	public void onLayout() {
		final int demand = CityModel.getInstance().evaluateLot(type, rci);

		final ObjectGraphReader data = resources.source;

		final SpriteSheet frameOn = (SpriteSheet) data.getObjectAt(43);
		final SpriteSheet frameOff = (SpriteSheet) data.getObjectAt(44);

		final int active = demand < 85 ? 2 : demand < 170 ? 0 : 1;

		for (int i = 0; i < 3; ++i) {
			final FrameSprite frame = frames[i];

			frame.tiles = i == active ? frameOn : frameOff;

			frame.setIndex(frame.currentIndex);
		}

		super.onLayout();
	}

	public abstract int getFirstFrameIndex();

	public abstract int getFrameIndex();

	public int type;

	public int rci;

	private FrameSprite[] frames = null;
}
