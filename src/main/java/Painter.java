/**
 * Contract for drawing a run of a string from a sprite sheet and measuring runs or single
 * characters.
 */
public abstract class Painter {
    public abstract void draw(SpriteSheet font, Graphics2 g, ShortString text, short x, short y, int start, int count, short flags);

    public abstract int measure(SpriteSheet sheet, ShortString text, int offset, int length, boolean last);

    public abstract int measureChar(SpriteSheet sheet, short ch, boolean first, boolean end, boolean last);
}
