public final class InfoPanel extends GameScene {

	public final void layoutPanels(short availableH) {
		super.layoutPanels(availableH);

		WrappedTextView element = labelView;

		element.setParent(this);
		element.setStyle(selectedItem);
		element.enableWrap();
		element.setPosition(LEFT_PADDING, BOTTOM_PADDING);
		element.setSize((short) (availableH - 2 * element.x), element.height);
	}

	public final void dispose() {
		super.dispose();

		this.selectedItem = null;
	}

	public final void loadResources() {
		super.loadResources();

		final ChannelState res = ImageCache.getEntry(-2144108471);
		final ObjectGraphReader data = res.source;

		selectedItem = (CityRef) data.getObjectAt(6);

		ImageCache.release(res);
	}

	private static final short LEFT_PADDING = 7;
	private static final short BOTTOM_PADDING = 34;

	private WrappedTextView labelView;

	private CityRef selectedItem;

	public final void setBodyText(ShortString text) {
		labelView.setText(new ShortString(text));
	}

	public InfoPanel(int prevScreenId) {
		super(prevScreenId);

		labelView = new WrappedTextView();
	}
}
