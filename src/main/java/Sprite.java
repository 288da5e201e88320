import javax.microedition.lcdui.Image;

/** An image of the resource archive. */
public abstract class Sprite {
	public short width;
	public short height;
	/** Bit 0x20000: anchors follow; bit 0x40000: keep the raw pixels. */
	public int flags;
	/** True when the image is given as raw pixels. */
	public boolean mirrored;
	/** Number of alpha variants. */
	public int frame;
	/** Alpha of each variant. */
	public int[] offsets;
	/** The vector read when flags has 0x20000. */
	public short[] anchors = new short[3];
	/** ARGB pixels. */
	public int[] palette;
	/** Raw pixel rows, or the rebuilt PNG. */
	public byte[] pixels;
	/** The alpha variants. */
	public Sprite[] children;

	public int getFlags() {
		return this.flags;
	}

	/** Bytes per row of the raw ARGB pixels. */
	public final int getSize() {
		return this.width << 2;
	}

	/** The MIDP image to draw. */
	public abstract Image createImage();
}
