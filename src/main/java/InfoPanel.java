/**
 * A scene showing wrapped body text. layoutPanels applies the font that loadResources last read
 * from cache object 6. It places the text at (7, 34) with a width of layoutWidth minus twice the
 * left inset, so 240 gives 226. setBodyText wraps the given text in a new ShortString before
 * display.
 */
public final class InfoPanel extends GameScene {

	public final void layoutPanels(short layoutWidth) {
		super.layoutPanels(layoutWidth);

		WrappedTextView element = labelView;

		element.setParent(this);
		element.setStyle(font);
		element.enableWrap();
		element.setPosition(LEFT_PADDING, TOP_PADDING);
		element.setSize((short) (layoutWidth - 2 * element.x), element.height);
	}

	public final void dispose() {
		super.dispose();

		this.font = null;
	}

	public final void loadResources() {
		super.loadResources();

		final ChannelState res = ImageCache.getEntry(-2144108471);
		final ObjectGraphReader data = res.source;

		font = (CityRef) data.getObjectAt(6);

		ImageCache.release(res);
	}

	private static final short LEFT_PADDING = 7;
	private static final short TOP_PADDING = 34;

	private WrappedTextView labelView;

	private CityRef font;

	public final void setBodyText(ShortString text) {
		labelView.setText(new ShortString(text));
	}

	public InfoPanel(int sceneType) {
		super(sceneType);

		labelView = new WrappedTextView();
	}
}
