/**
 * Tile that draws one frame of a SpriteSheet. setIndex wraps the index into the sheet's frame
 * count and resizes the tile to that frame. applyParam exposes the index as parameter 7, and load
 * restores both the sheet and the index from a saved graph.
 */
public final class FrameSprite extends DrawableTile {

	public SpriteSheet tiles;
	public int currentIndex;
	private int[] indexBuf;

	public FrameSprite() {
		indexBuf = new int[1];
	}

	public void draw(Graphics2 graphics) {
		if (tiles == null) {
			return;
		}
		tiles.drawFrame(currentIndex, graphics, x, y, width, height, opacity, hFlip, vFlip);
	}

	public void setIndex(int index) {
		if (tiles != null) {
			// each frame takes eight entries in the sheet data
			currentIndex = index %= tiles.frameData.length >> 3;
			short sourceX = tiles.getFrameWidth(index);
			short sourceY = tiles.getFrameHeight(index);
            // A flipped axis keeps the tile's current width or height instead of taking the
            // frame's.
            if (hFlip) {
                sourceX = width;
            }
            if (vFlip) {
                sourceY = height;
            }
			setSize(sourceX, sourceY);
		}
	}

	public void applyParam(int param, boolean write, PositionedObject data) {
		int j;
		switch (param) {
		case 7:
			if (write) {
				int[] buf = indexBuf;
				// A write takes coords[0], plus the offset in coords[4] when the data is relative.
				for (int j7 = 0; j7 <= 0; j7++) {
					buf[j7] = data.coords[0];
					if (data.relative != 0) {
						buf[j7] += data.coords[4];
					}
				}
				setIndex(indexBuf[0]);
			} else {
				int[] values = new int[1];
				values[0] = currentIndex;
				for (j = 0; j <= 0; j++) {
					data.coords[4] = values[j];
				}
			}
			break;
		default:
			super.applyParam(param, write, data);
		}
	}

	public void load(ObjectGraphReader input) {
		image = null;
		super.load(input);
		tiles = (SpriteSheet) input.readObject((byte) 37, true);
		currentIndex = input.input.readInt();
		setIndex(currentIndex);
	}
}
