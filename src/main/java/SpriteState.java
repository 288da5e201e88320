/**
 * Holds a mask, a type that starts at -1, and up to four item pairs; set copies the first count
 * items, and count must not exceed four.
 */
public final class SpriteState {
    public short mask;
    public short type;
    public ShortPair[] items = null;
    public int count;

    public SpriteState() {
        mask = 0;
        type = -1;
        items = new ShortPair[4];
        for (int i = 0; i < 4; i++)
            items[i] = null;
    }

    public final void set(short _x, short _y, ShortPair[] _items, int _count) {
        mask = _x;
        type = _y;
        count = _count;
        for (int i = 0; i < _count; i++)
            items[i] = _items[i];
    }
}
