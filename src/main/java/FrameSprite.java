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
            if (hFlip) {
                sourceX = width;
            }
            if (vFlip) {
                sourceY = height;
            }
			setSize(sourceX, sourceY);
		}
	}

	public final void setFrame(int index) {
		setIndex(index);
	}

	public final void setPosition(int index) {
		setIndex(index);
	}

	public final void loadBackground(int index) {
		setIndex(index);
	}

	public final void setViewport(short x, short y, short width, short height) {
		setBounds(x, y, width, height);
	}

	public void applyParam(int param, boolean mode, PositionedObject data) {
		int j;
		switch (param) {
		case 7:
			if (mode) {
				int[] param7 = indexBuf;
				for (int j7 = 0; j7 <= 0; j7++) {
					param7[j7] = data.coords[0];
					if (data.relative != 0) {
						param7[j7] += data.coords[4];
					}
				}
				setIndex(indexBuf[0]);
			} else {
				int[] param8 = new int[1];
				param8[0] = currentIndex;
				for (j = 0; j <= 0; j++) {
					data.coords[4] = param8[j];
				}
			}
			break;
		default:
			super.applyParam(param, mode, data);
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
