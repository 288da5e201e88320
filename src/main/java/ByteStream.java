/**
 * Byte buffer with one cursor shared by reads and writes, storing multi-byte values high byte
 * first. Writes advance position and set changed only when a stored byte actually differs. Nothing
 * checks bounds, so position must stay below capacity. A static helper also lays out a carousel
 * menu's items in a row between two arrows.
 */
public final class ByteStream {
    public byte[] buffer = null;
    public int position;
    public int capacity;
    public boolean hasData;
    public boolean changed;

    public ByteStream(int capacity) {
        this.capacity = capacity;
        this.buffer = new byte[capacity];
    }

    public final void setFlag(boolean hasData) {
        // changed is sticky: a flip of hasData sets it, and nothing here clears it again.
        this.changed = (this.hasData != hasData ) || this.changed;
        this.hasData = hasData;
    }

    public final void writeByte(byte b) {
        int pos = this.position;
        // Rewriting an identical byte skips the store and leaves changed as it was.
        if(this.buffer[pos] != b) {
            this.buffer[pos] = b;
            this.changed = true;
        }
        this.position = pos + 1;
    }

    public final void writeShort(short value) {
        // High byte first: 0x1234 is written as 0x12 then 0x34.
        writeByte((byte)(value >> 8));
        writeByte((byte) value );
    }

    public final void writeInt(int value) {
        writeShort((short)(value >> 16));
        writeShort((short)value);
    }

    public final byte readByte() {
        return this.buffer[position++];
    }

    public final boolean readBoolean() {
        return readByte() != 0;
    }

    public final short readShort() {
        // Java evaluates left to right, so the first byte read becomes the high byte; masking the
        // second with 0xFF stops its sign from spilling, so 0x12 then 0xF0 reads as 0x12F0.
        return (short) (readByte() << 8 | (readByte() & 0xFF) );
    }

    public final int readInt() {
        // The low half is masked with 0xFFFF for the same reason as in readShort.
        return (readShort() << 16 | (readShort() & 0xFFFF));
    }

    /**
     * Expects child 0 to be the strip that holds the items and child 1 an overlay whose first two
     * children are the left and right arrows; items are spaced by the width of item 0.
     */
    public static void layoutItems(CarouselMenu menu, int selectedIndex, int arrowPadding) {
        SceneNode root = (SceneNode) menu.childAt(0);
        SceneNode overlay = (SceneNode) menu.childAt(1);
        Element firstItem = menu.getItem(0);
        ToggleWidget leftArrow = (ToggleWidget) overlay.childAt(0);
        ToggleWidget rightArrow = (ToggleWidget) overlay.childAt(1);

        int menuWidth = menu.width;
        int menuHeight = menu.height;
        int itemWidth = firstItem.width;
        int itemHeight = firstItem.height;
        int contentY = firstItem.y;
        int arrowYOffset = (itemHeight - leftArrow.height) / 2;
        // Centres one item: a menu 240 wide with items 100 wide gives x = 70, so the left arrow
        // ends arrowPadding before 70 and the right arrow starts arrowPadding after 170.
        int x = (menuWidth - itemWidth) / 2;

        root.setPosition((short) x, (short) 0);
        root.setSize((short) itemWidth, (short) itemHeight);

        menu.nextArrow = rightArrow;
        menu.prevArrow = leftArrow;
        menu.container = root;

        overlay.setSize((short) menuWidth, (short) menuHeight);
        overlay.setPosition((short) 0, (short) 0);

        int arrowX = x - leftArrow.width - arrowPadding;
        leftArrow.setPosition((short) arrowX, (short) (arrowYOffset + contentY));
        rightArrow.setPosition((short) (x + itemWidth + arrowPadding), (short) (arrowYOffset + contentY));

        int itemX = 0;
        int count = menu.itemCount;
        // Items sit side by side inside root at multiples of itemWidth, and any text child is
        // centred vertically in its item.
        for (int i = 0; i < count; i++) {
            ToggleWidget item = menu.getItem(i);
            item.setParent(root);
            item.setPosition((short) itemX, (short) contentY);
            itemX += itemWidth;
            if (item.childCount() > 0 && item.childAt(0) instanceof WrappedTextView) {
                WrappedTextView text = (WrappedTextView) item.childAt(0);
                text.setPosition(text.x, (short) ((itemHeight - text.height) / 2));
            }
        }
        // Selection comes last, after every item has its parent and position.
        menu.layoutItems();
        menu.selectIndex(selectedIndex, false);
    }

    public ByteStream() {}
}
