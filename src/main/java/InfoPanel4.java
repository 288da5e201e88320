/**
 * Slide panel showing a grid cell's depth and a price line: onLayout fills in and right-aligns the
 * text widgets from the resources, while the fixed overrides supply the content index, sizes and a
 * title string.
 */
public final class InfoPanel4 extends SlidePanel {
	public int cellX;
	public int cellY;

	public InfoPanel4(GameScreen gs) {
		super(gs);
	}

	@Override
	public final int getContentIndex() {
		return 90;
	}

	@Override
	public final int getFrameHeight() {
		return 69;
	}

	@Override
	public final int getHeight() {
		return 9;
	}

	@Override
	public final ShortString getTitle() {
		ChannelState entry = ImageCache.getEntry(-2144763841);
		ShortString str = (ShortString) entry.source.getObjectAt(540);
		ImageCache.release(entry);
		return str;
	}

	@Override
	public final void setupImage(DrawableTile bg, FrameSprite fg) {
		this.setDefaultImage(bg, fg);
		fg.setIndex(0);
	}

	@Override
	public final void onLayout() {
		ObjectGraphReader objects = this.resources.source;
		WrappedTextView widget = (WrappedTextView) objects.getObjectAt(11);
		int count = ((GameMain) simcitydeluxe.game.main).state.cityStart.city.grid.planner.grid.cellAt(this.cellX, this.cellY).depth;
		if (count > 0) {
			// A positive depth is shown one lower; zero stays zero.
			count--;
		}
		widget.setText(new ShortString(count));
		WrappedTextView valueWidget = (WrappedTextView) objects.getObjectAt(12);
		valueWidget.setSize(valueWidget.lineWidths[0], valueWidget.height);
		// Right-aligns the value at x 187, e.g. a line width of 30 gives x 157, with the count
		// widget 2 px to its left.
		short x = (short) (187 - valueWidget.lineWidths[0]);
		valueWidget.setPosition(x, valueWidget.y);
		widget.setPosition((short) (x - 2 - widget.width), widget.y);
		Element label = (WrappedTextView) objects.getObjectAt(10);
		short height = label.height;
		// The label gets the width that is left over, e.g. a value width of 30 leaves 94.
		label.setSize((short) (124 - valueWidget.width), height);
		ShortString amountStr = (ShortString) objects.getObjectAt(29);
		// Builds the amount line as the formatted money, a slash, then string object 29.
		ShortString str = NetworkPlanner.formatMoney(1, true);
		str.concat(ValueTracker.encodeString("/"));
		str.concat(amountStr);
		((WrappedTextView) objects.getObjectAt(13)).setText(str);
	}
}
