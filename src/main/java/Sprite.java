import javax.microedition.lcdui.Image;

/** An image of the resource archive. */
public abstract class Sprite {
	public short width;
	public short height;
	/** Bit 0x20000: anchors follow; bit 0x40000: keep the raw pixels. */
	public int flags;
	/** True when the image is given as raw pixels. */
	public boolean raw;
	/** Number of alpha variants. */
	public int variantCount;
	/** Alpha of each variant. */
	public int[] variantAlphas;
	/** The vector read when flags has 0x20000. */
	public short[] anchors = new short[3];
	/** ARGB pixels. */
	public int[] argb;
	/** Raw pixel rows, or the rebuilt PNG. */
	public byte[] pixels;
	/** The alpha variants. */
	public Sprite[] variants;

	public int getFlags() {
		return this.flags;
	}

	/** Bytes per row of the raw ARGB pixels. */
	public final int getSize() {
		// Each ARGB pixel is 4 bytes. For example, a width of 30 gives 120 bytes per row.
		return this.width << 2;
	}

	/** The MIDP image to draw. */
	public abstract Image createImage();
}
