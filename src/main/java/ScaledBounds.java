/**
 * Holds an isometric move between two grid cells, together with two static list-layout helpers.
 * The constructor turns the start and end cells into screen positions and stores their difference
 * in 16.16 fixed point, along with the duration. The helpers bind an ItemListWidget to its header
 * arrows and container before laying out its items.
 */
public final class ScaledBounds {

	public int x;
	public int y;
	public int baseX;
	public int baseY;
	public int endX;
	public int endY;
	public int elapsed;
	public int damageTimer;
	public int duration;
	public int deltaX;
	public int deltaY;

	public ScaledBounds() {
	}

	public ScaledBounds(int startRow, int startCol, int endRow, int endCol, int time) {
		duration = time;
		deltaX = 0;
		deltaY = 0;
		// Each row step moves (14, 7) and each column step moves (-14, 7); for example, cell (2,
		// 1) maps to x 14, y 21.
		baseX = 14 * startRow - 14 * startCol;
		baseY = 7 * startRow + 7 * startCol;
		endX = 14 * endRow - 14 * endCol;
		endY = 7 * endRow + 7 * endCol;
		x = baseX;
		y = baseY;
		// Shift binds more loosely than subtraction, so the whole pixel difference is scaled by
		// 65536.
		deltaX = endX - baseX << 16;
		deltaY = endY - baseY << 16;
	}

	public static void layoutSingle(ItemListWidget listWidget, ShortString text) {
		SceneNode panel = (SceneNode) listWidget.childAt(1);
		SceneNode header = (SceneNode) listWidget.childAt(0);
		ToggleWidget prevArrow = (ToggleWidget) header.childAt(0);
		ToggleWidget nextArrow = (ToggleWidget) header.childAt(1);
		short width = panel.width;
		int height = panel.height;
		listWidget.nextArrow = nextArrow;
		listWidget.prevArrow = prevArrow;
		listWidget.container = panel;
		WrappedTextView textView = (WrappedTextView) listWidget.items[0];
		textView.setParent(panel);
		textView.setSize(width, (short) height);
        textView.setText(new ShortString(text));
		short lineHeight = textView.getLineHeight();
		// For example, a 50-pixel panel with 12-pixel lines fits 4 lines, so text of 6 lines
		// shrinks the panel to 48.
		int lines = height / lineHeight;
		// shrink the panel to whole lines when the text does not fit
		if (textView.lineCount > lines) {
			height = lineHeight * lines;
		}
		panel.setSize(width, (short) height);
		listWidget.layoutItems();
	}

	public static void layoutChildren(ItemListWidget listWidget, boolean arrange, int left, int gap) {
		SceneNode panel = listWidget.container;
		SceneNode header = (SceneNode) listWidget.childAt(0);
		ToggleWidget prevArrow = (ToggleWidget) header.childAt(0);
		ToggleWidget nextArrow = (ToggleWidget) header.childAt(1);
		listWidget.nextArrow = nextArrow;
		listWidget.prevArrow = prevArrow;
		int yPos = 0;
		// Every child of the container becomes an item. With arrange set, the children are stacked
		// from y 0, each placed gap pixels below the bottom of the previous one.
		short count = panel.childCount();
		listWidget.setCapacity(count);
		listWidget.itemCount = count;
		for (int k = 0; k < count; k++) {
			Element child = panel.childAt(k);
			listWidget.items[k] = child;
			if (arrange) {
				child.setPosition((short) left, (short) yPos);
				yPos += gap + child.height;
			}
		}
		listWidget.layoutItems();
	}
}
