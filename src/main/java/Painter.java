public abstract class Painter {
    public abstract void draw(SpriteSheet font, Graphics2 g, ShortString text, short x, short y, int left, int wrap, short justify);

    public abstract int measure(SpriteSheet layout, ShortString text, int width, int align, boolean measureHeight);

    public abstract int update(SpriteSheet layout, short maxWidth, boolean clip, boolean ellipsis, boolean mirror);
}
