/**
 * Solid rectangle widget whose colour and alpha can be driven by animation commands: command 6
 * reads or writes alpha, command 8 reads or writes the RGB triple, and other ids go to the base
 * element. Writes that change a value invalidate the widget.
 */
public final class PaletteWidget extends Element {
	private short alpha = 0xff;
	private boolean flagged;
	private short[] rgb = new short[3];

	@Override
	public final void draw(Graphics2 canvas) {
		short height = this.height;
		short width = this.width;
		short top = y;
		short left = x;
		canvas.fillRect(left, top, width, height, rgb[0], rgb[1], rgb[2]);
	}

	public final void animate(int id, boolean write, PositionedObject obj) {
		this.applyCommand(id, write, obj);
	}

	@Override
	public final void applyCommand(int id, boolean write, PositionedObject obj) {
		switch (id) {
		case 6:
			if (write) {
				short alpha = (short) obj.getWorldX();
				if (this.alpha != alpha) {
					this.alpha = alpha;
					invalidate();
				}
			} else {
				obj.coords[4] = this.alpha;
			}
			return;
		case 8:
			if (write) {
				int[] coords = obj.coords;
				short[] rgb = new short[3];
				if (obj.relative != 0) {
					// Relative mode adds the offsets in coords 4 to 6 to the base in coords 0 to
					// 2; the byte cast wraps to 0..255, e.g. 250 + 10 gives 4.
					rgb[0] = (short) ((byte) (coords[0] + coords[4]) & 0xff);
					rgb[1] = (short) ((byte) (coords[1] + coords[5]) & 0xff);
					rgb[2] = (short) ((byte) (coords[2] + coords[6]) & 0xff);
				} else {
					rgb[0] = (short) ((byte) coords[0] & 0xff);
					rgb[1] = (short) ((byte) coords[1] & 0xff);
					rgb[2] = (short) ((byte) coords[2] & 0xff);
				}

				setRgb(rgb);
			} else {
				short[] rgb = this.rgb;
				int[] coords = obj.coords;
				// Reads export the current colour into coords 4 to 6, the same slots that relative
				// writes add.
				coords[4] = rgb[0];
				coords[5] = rgb[1];
				coords[6] = rgb[2];
			}
			return;
		default:
			super.applyCommand(id, write, obj);
			return;
		}
	}

	@Override
	public final void readState(ObjectGraphReader input) {
		super.readState(input);
		// The state order is an alpha byte, a flag byte, then the colour vector.
		alpha = (short) (input.input.readByte() & 0xff);
		flagged = input.input.readByte() != 0;
		StatsTracker.readVector(input, rgb);
	}

	public final void setRgb(short[] rgb) {
		boolean areColorsMatching = false;
		short[] rgb2 = this.rgb;
		if (rgb2[0] == rgb[0] && rgb2[1] == rgb[1] && rgb2[2] == rgb[2]) {
			areColorsMatching = true;
		}

		if (!areColorsMatching) {
			StatsTracker.copyVectorInto(rgb, this.rgb);
			invalidate();
		}
	}
}
