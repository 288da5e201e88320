public final class ScaledBounds {

	public int originX;
	public int originY;
	public int baseX;
	public int baseY;
	public int endX;
	public int endY;
	public int widthUnits;
	public int heightUnits;
	public int layer;
	public int deltaX;
	public int deltaY;

	public ScaledBounds() {
	}

	public ScaledBounds(int startRow, int startCol, int endRow, int endCol, int layerIndex) {
		layer = layerIndex;
		deltaX = 0;
		deltaY = 0;
		baseX = 14 * startRow - 14 * startCol;
		baseY = 7 * startRow + 7 * startCol;
		endX = 14 * endRow - 14 * endCol;
		endY = 7 * endRow + 7 * endCol;
		originX = baseX;
		originY = baseY;
		deltaX = endX - baseX << 16;
		deltaY = endY - baseY << 16;
	}

	public static void layoutSingle(ItemListWidget listWidget, ShortString text) {
		SceneNode panel = (SceneNode) listWidget.childAt(1);
		SceneNode header = (SceneNode) listWidget.childAt(0);
		ToggleWidget btn1 = (ToggleWidget) header.childAt(0);
		ToggleWidget btn2 = (ToggleWidget) header.childAt(1);
		short width = panel.width;
		int height = panel.height;
		listWidget.upScroller = btn2;
		listWidget.downScroller = btn1;
		listWidget.container = panel;
		WrappedTextView textView = (WrappedTextView) listWidget.items[0];
		textView.setParent(panel);
		textView.setSize((short) width, (short) height);
        textView.setText(new ShortString(text));
		short lineHeight = textView.getLineHeight();
		int lines = height / lineHeight;
		// shrink the panel to whole lines when the text does not fit
		if (textView.lineCount > lines) {
			height = lineHeight * lines;
		}
		panel.setSize(width, (short) height);
		listWidget.layoutItems();
	}

	public static void layoutChildren(ItemListWidget listWidget, boolean flag, int i1, int i2) {
		SceneNode panel = listWidget.container;
		SceneNode header = (SceneNode) listWidget.childAt(0);
		ToggleWidget btn1 = (ToggleWidget) header.childAt(0);
		ToggleWidget btn2 = (ToggleWidget) header.childAt(1);
		listWidget.upScroller = btn2;
		listWidget.downScroller = btn1;
		int yPos = 0;
		short count = panel.childCount();
		listWidget.setCapacity(count);
		listWidget.itemCount = count;
		for (int k = 0; k < count; k++) {
			Element child = panel.childAt(k);
			listWidget.items[k] = child;
			if (flag) {
				child.setPosition((short) i1, (short) yPos);
				yPos += i2 + child.height;
			}
		}
		listWidget.layoutItems();
	}
}
