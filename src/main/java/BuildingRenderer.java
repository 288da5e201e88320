/**
 * Draws the current build tool's cursor on an isometric map: an optional coloured footprint fill,
 * a four-sided outline, an animated edge highlight and, in mode 1, overlay pieces beside the
 * sides. draw reads the tool's cell, size and state on each call, picks frames from frame and
 * pulseFrame, and places every tile at one screen origin plus isoX/isoY offsets. applyLayout is a
 * separate helper that binds an image and an icon sheet into a toggle widget.
 */
public final class BuildingRenderer {
	/**
	 * No footprint fill.
	 */
	private static final byte TILE_BASE = 0x17;
	private static final byte TILE_GREEN = 20;
	private static final byte TILE_RED_SMALL = 21;
	private static final byte TILE_WHITE = 22;

	/**
	 * One sheet per side for the mode 1 overlays; the entries start null and must be set before
	 * such a draw.
	 */
	public SpriteSheet[] pieces;

	public BuildTool tool;
	public SpriteSheet sprites;
	public int blinkTimer;
	public int frame;
	/**
	 * Frame drawn from each of the four overlay pieces.
	 */
	public int pulseFrame;
	public short dirtyX;
	public short dirtyY;
	public short dirtyWidth;
	public short dirtyHeight;
	public int pulseTimer;

	public BuildingRenderer(SpriteSheet sprites) {
		pieces = new SpriteSheet[4];
		tool = BuildTool.current();
		this.sprites = sprites;
		dirtyX = 0;
		dirtyY = 0;
		dirtyWidth = 0;
		dirtyHeight = 0;
	}

	/**
	 * Leaves tool and sprites null; both must be set before draw is called.
	 */
	public BuildingRenderer() {
	}

	/**
	 * Render the currently active building.
	 */
	public final void draw(Graphics2 canvas, int renderX, int renderY, byte mode) {
		BuildTool t = tool;
		if (t.isCursorHidden()) {
			return;
		}

		int spriteFrame = TILE_BASE;
		byte tileIndex = 0;
		// In range, the outline set is 4 if the tool can apply or 12 if not, plus 4 when frame is
		// nonzero; the fill frame changes only in mode 0.
		if (!isSmallMap() && t.isInToolRange()) {
			if (t.canApply()) {
				if (mode == 0) {
					spriteFrame = TILE_GREEN;
				}
				tileIndex = 0 + 4;
			} else {
				if (mode == 0) {
					spriteFrame = TILE_RED_SMALL;
				}
				tileIndex = 0 + 8 + 4;
			}

			if (frame != 0) {
				tileIndex += 4;
			}
		}

		int tx = t.getX();
		int ty = t.getY();
		// Screen origin of the cursor cell, e.g. a tool at (10, 4) with zero scroll gives x = 140
		// - 56 - 98 = -14.
		int imageX = tx * 14 - ty * 14 - renderX - 98;
		int imageY = tx * 7 + ty * 7 - renderY - 286;
		SpriteSheet s = sprites;

		int endX = t.getSize() - 1;
		int endY = t.getSize() - 1;
		int rangeStartX = 0;
		int rangeEndX = endX;
		int rangeStartY = 0;
		int rangeEndY = endY;
		// Size 0 gives an end of -1, so the range becomes -1 to 0 rather than empty.
		if (endX < 0) {
			rangeStartX = endX;
			rangeEndX = 0;
		}
		if (endY < 0) {
			rangeStartY = endY;
			rangeEndY = 0;
		}

		// fill the footprint
		if (!isSmallMap() && spriteFrame != TILE_BASE) {
			for (int y = rangeStartX; y <= rangeEndX; y++) {
				for (int x = rangeStartY; x <= rangeEndY; x++) {
					s.draw(spriteFrame, canvas, (short) (imageX + isoX(y, x)), (short) (imageY + isoY(y, x)), (short) 0xff);
				}
			}
		}

		if (t.hasValidTarget() && !isSmallMap() && !t.isModeFourOrSix()) {
			// Pulsing outline, e.g. frame 5 gives 5 / 2 % 8 = 2, so the index is 22 + 8 = 30.
			tileIndex = (byte) (TILE_WHITE + ((frame / 2 % 8) << 2));
		}

		// draw building outline
		for (int x = rangeStartX; x <= rangeEndX; x++) {
			// Mode 0 uses frames +0 and +1 on the far row and column; other modes use +2 and +3 on
			// the near row and column.
			if (mode == 0) {
				s.draw(tileIndex + 0, canvas, (short) (imageX + isoX(x, rangeEndY)), (short) (imageY + isoY(x, rangeEndY)), (short) 0xff);
			} else {
				s.draw(tileIndex + 2, canvas, (short) (imageX + isoX(x, rangeStartY)), (short) (imageY + isoY(x, rangeStartY)), (short) 0xff);
			}
		}
		for (int y = rangeStartY; y <= rangeEndY; y++) {
			if (mode == 0) {
				s.draw(tileIndex + 1, canvas, (short) (imageX + isoX(rangeEndX, y)), (short) (imageY + isoY(rangeEndX, y)), (short) 0xff);
			} else {
				s.draw(tileIndex + 3, canvas, (short) (imageX + isoX(rangeStartX, y)), (short) (imageY + isoY(rangeStartX, y)), (short) 0xff);
			}
		}

		// animated highlight along the edges
		if (t.hasValidTarget() && !isSmallMap() && !t.isModeFourOrSix() && frame > 8) {
			byte highlightIndex = (byte) (TILE_WHITE + (frame << 2));
			int edge = rangeEndX;
			for (int x = rangeStartX; x <= rangeEndX; x++) {
				if (mode == 0) {
					s.draw(highlightIndex + 0, canvas, (short) (imageX + isoX(x, edge)), (short) (imageY + isoY(x, edge)), (short) 0xff);
					s.draw(highlightIndex + 1, canvas, (short) (imageX + isoX(edge, x)), (short) (imageY + isoY(edge, x)), (short) 0xff);
				} else {
					s.draw(highlightIndex + 3, canvas, (short) (imageX + isoX(0, x)), (short) (imageY + isoY(0, x)), (short) 0xff);
					s.draw(highlightIndex + 2, canvas, (short) (imageX + isoX(x, 0)), (short) (imageY + isoY(x, 0)), (short) 0xff);
				}
			}
		}

		if (mode == 1) {
			// draw grid overlays
			if (needsOverlay()) {
				// Centres each piece on its side, e.g. size 3 gives (isoX(3,0) - isoX(1,0)) / 2 =
				// (-42 + 14) / 2 = -14.
				int sizeX = t.getSize();
				int offsetX = (isoX(sizeX, 0) - isoX(1, 0)) / 2;
				int offsetY = (isoY(sizeX, 0) - isoY(1, 0)) / 2;
				int overlayIndexLocal = pulseFrame;
				int cellX, cellY, pieceX, pieceY;
				cellX = tx;
				cellY = ty - rangeEndY - 1;
				// A piece is drawn only when the cell just past its side is in bounds and that
				// side's extent is under 9.
				if (-rangeStartY < 9 && NetworkPlanner.isInBounds(cellX, cellY)) {
					pieceX = imageX + isoX(0, rangeEndY);
					pieceY = imageY + isoY(0, rangeEndY);
					pieces[0].draw(overlayIndexLocal, canvas, (short) (pieceX + offsetX), (short) (pieceY + offsetY), (short) 0xff);
				}
				cellX = tx;
				cellY = ty - rangeStartY + 1;
				if (rangeEndY < 9 && NetworkPlanner.isInBounds(cellX, cellY)) {
					pieceX = imageX + isoX(0, rangeStartY);
					pieceY = imageY + isoY(0, rangeStartY);
					pieces[1].draw(overlayIndexLocal, canvas, (short) (pieceX + offsetX), (short) (pieceY + offsetY), (short) 0xff);
				}
				int sizeY = t.getSize();
				offsetX = (isoX(0, sizeY) - isoX(0, 1)) / 2;
				offsetY = (isoY(0, sizeY) - isoY(0, 1)) / 2;
				cellX = tx - rangeEndX - 1;
				cellY = ty;
				if (-rangeStartX < 9 && NetworkPlanner.isInBounds(cellX, cellY)) {
					pieceX = imageX + isoX(rangeEndX, 0);
					pieceY = imageY + isoY(rangeEndX, 0);
					pieces[2].draw(overlayIndexLocal, canvas, (short) (pieceX + offsetX), (short) (pieceY + offsetY), (short) 0xff);
				}
				cellX = tx - rangeStartX + 1;
				cellY = ty;
				if (rangeEndX < 9 && NetworkPlanner.isInBounds(cellX, cellY)) {
					pieceX = imageX + isoX(rangeStartX, 0);
					pieceY = imageY + isoY(rangeStartX, 0);
					pieces[3].draw(overlayIndexLocal, canvas, (short) (pieceX + offsetX), (short) (pieceY + offsetY), (short) 0xff);
				}
			}
		}

		canvas.flush();
	}

	/**
	 * Gives 14 * (y - x), e.g. isoX(2, 0) = -28; the short cast truncates large results.
	 */
	public static short isoX(int x, int y) {
		x = -x * 14;
		y = -y * 14;
		return (short) (x - y);
	}

	/**
	 * Gives -7 * (x + y), e.g. isoY(2, 0) = -14.
	 */
	public static short isoY(int x, int y) {
		x = -x * 7;
		y = -y * 7;
		return (short) (y + x);
	}

	/**
	 * True only for 32 to 39 frames, because the shift drops the low three bits.
	 */
	private boolean isSmallMap() {
		return (this.sprites.frameData.length >> 3) == 4;
	}

	/**
	 * Whether the selected building has grid overlay.
	 */
	public final boolean needsOverlay() {
		// && binds tighter than ||, so any one of the three grouped conditions is enough.
		return 5 == tool.toolType || (tool.isModeFourOrSix() && CityModel.getInstance().toolbox.current.isStarted()) || tool.isBuildingTool() && BuildTool.canUseTool();
	}

	public static void applyLayout(ToggleWidget toggle, Sprite resource, SpriteSheet frameImages) {
		SceneNode overlayWidget = (SceneNode) toggle.childAt(0);
		DrawableTile profileImage = (DrawableTile) overlayWidget.childAt(0);
		FrameSprite icons = (FrameSprite) overlayWidget.childAt(1);
		profileImage.setImage(resource);
		icons.tiles = frameImages;
		// Re-applies the current index so that it takes effect on the new sheet.
		icons.setIndex(icons.currentIndex);
		short x = overlayWidget.x;
		short y = overlayWidget.y;
		short width = overlayWidget.width;
		short height = overlayWidget.height;
		profileImage.setBounds(x, y, width, height);
		icons.setBounds(x, y, width, height);
	}
}
