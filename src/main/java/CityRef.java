/** A text style: a font painter and the glyph sheet it draws from. */
public final class CityRef {
	/** The font. */
	public Painter layout;
	/** The glyph sheet; its frames are the font's glyph table. */
	public SpriteSheet sheet;

	/** Draws count characters of text from start (count -1: to the end) at x, y with the given draw flags. */
	public final void draw(Graphics2 g, ShortString text, short x, short y, int start, int count, short flags) {
		// The style's own sheet is passed on each call, so the painter draws glyphs from this
		// style.
		this.layout.draw(this.sheet, g, text, x, y, start, count, flags);
	}

	/** Width of the first length characters (-1: all) */
	public final int measure(ShortString text, int length, boolean last) {
		// Measuring always starts at the first character.
		return this.layout.measure(this.sheet, text, 0, length, last);
	}

	/** Width of one character; first: without its leading, end: it ends the line. */
	public final int measureChar(short ch, boolean first, boolean end) {
		// The final true is fixed for every character measured through this style.
		return this.layout.measureChar(this.sheet, ch, first, end, true);
	}
}
