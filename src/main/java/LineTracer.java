/**
 * Tracks a rectangle dragged from a fixed start cell to a moving current cell, with -1 meaning
 * unset. moveTo shifts the current corner and reports the cells it loses and gains as strips
 * through the abstract removeStrip and addStrip, so a subclass can update a selection
 * incrementally. The getters give the rectangle's far edge and its size in cells.
 */
public abstract class LineTracer {

	public int startX = -1;
	public int startY = -1;
	public int curX = -1;
	public int curY = -1;

	public void start(int x, int y) {
		startX = x;
		startY = y;
		curX = startX;
		curY = startY;
	}

	public void reset() {
		startY = -1;
		startX = -1;
		curY = -1;
		curX = -1;
	}

	public void clear() {
		startY = -1;
		startX = -1;
		curY = -1;
		curX = -1;
	}

	// Moves the free corner and reports the strip that left the rectangle, then the strip that entered it.
	public final void moveTo(int targetX, int targetY) {
		if (targetX != curX || targetY != curY) {
			boolean horizontalMove = (targetX != curX);
			
			int extent;
			int step;
			int cellX;
			int cellY;
			int spanX;
			int spanY;
			
			// When X changes, only the X step is reported, and the strip spans rows from startY to
			// targetY.
			if (horizontalMove) {
				extent = curX - startX;
				step = targetX - curX;
				int side = targetY - startY;
				// A strip is passed by its highest cell and extends width and height cells toward
				// lower coordinates.
				cellX = (step > 0) ? (targetX - 1) : curX;
				cellY = (side > 0) ? targetY : startY;
				spanX = Math.abs(step);
				spanY = Math.abs(side) + 1;
			} else {
				extent = curY - startY;
				step = targetY - curY;
				int side = targetX - startX;
				cellX = (side > 0) ? targetX : startX;
				cellY = (step > 0) ? (targetY - 1) : curY;
				spanX = Math.abs(side) + 1;
				spanY = Math.abs(step);
			}
			
			// Removal happens when the step points back toward the start. For example, start 0,
			// current 5 and target 3 give extent 5 and step -2, so removeStrip(5, y, 2, h) drops
			// columns 4 and 5.
			if ((extent > 0 && step < 0) || (extent < 0 && step > 0)) {
				removeStrip(cellX, cellY, spanX, spanY);
			}
			
			if (horizontalMove) {
				extent = curX - startX;
				step = targetX - curX;
				int side = targetY - startY;
				cellX = (step > 0) ? targetX : (curX - 1);
				cellY = (side > 0) ? targetY : startY;
				spanX = Math.abs(step);
				spanY = Math.abs(side) + 1;
			} else {
				extent = curY - startY;
				step = targetY - curY;
				int side = targetX - startX;
				cellX = (side > 0) ? targetX : startX;
				cellY = (step > 0) ? targetY : (curY - 1);
				spanX = Math.abs(side) + 1;
				spanY = Math.abs(step);
			}
			
			// Addition happens when the step leads away from the start or begins at it. For
			// example, start 0, current 0 and target 3 call addStrip(3, y, 3, h) for columns 1 to
			// 3.
			if ((extent >= 0 && step > 0) || (extent <= 0 && step < 0)) {
				addStrip(cellX, cellY, spanX, spanY);
			}
			
			curX = targetX;
			curY = targetY;
		}
	}

	public abstract void addStrip(int x, int y, int width, int height);
	public abstract void removeStrip(int x, int y, int width, int height);

	public final int getMaxX() {
		return Math.max(curX, startX);
	}

	public final int getMaxY() {
		return Math.max(curY, startY);
	}

	public final int getSpanX() {
		int delta = curX - startX;
		return (delta < 0 ? -delta : delta) + 1;
	}

	public final int getSpanY() {
		int delta = curY - startY;
		return (delta < 0 ? -delta : delta) + 1;
	}

	/**
	 * startX alone is tested, because start, reset and clear always set both coordinates together.
	 */
	public final boolean isStarted() {
		return startX != -1;
	}
}
