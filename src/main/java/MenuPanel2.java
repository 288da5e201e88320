/**
 * Frame selector that supplies fixed frame, content and height indices, and a title string read
 * from entry 585 of a cached resource. The resource is released immediately after the read.
 * setupImage hides both the tile and the sprite.
 */
public final class MenuPanel2 extends FrameSelector {

	public MenuPanel2(GameScreen screen) {
		super(screen);
	}

	public final ShortString getTitle() {
		ChannelState strings = ImageCache.getEntry(-2144763841);
		ShortString title = (ShortString) strings.source.getObjectAt(585);
		ImageCache.release(strings);
		return title;
	}

	public final int getFrameIndex() {
		return 39;
	}

	public final void setupImage(DrawableTile tile, FrameSprite sprite) {
		tile.setVisible(false);
		sprite.setVisible(false);
	}

	public final int getContentIndex() {
		return 87;
	}

	public final int getHeight() {
		return 16;  
	}

	public final int getFrameHeight() {
		return 66;
	}

	public final int getFirstFrameIndex() {
		return 40;
	}
}
