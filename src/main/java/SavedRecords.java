/*
 * Persists a fixed set of byte blocks in one RMS record store, and also lays out the items of a
 * scrolling list. sync(0) loads the store when it can be opened: it checks a header constant, then
 * copies each block's flag and bytes. sync with any other mode writes every block back, with the
 * header and a raised revision, but only if some block has changed. The caller passes the blocks
 * in, and getBlock rewinds a block before handing it out. layoutItems is static and works only on
 * the list it is given.
 */
import javax.microedition.rms.RecordStore;

public final class SavedRecords
{
    public ShortString storeName;
    public int revision;
    private int blockCount;
    private ByteStream[] blocks;
    
    /**
     * Child 0 of the list is the item container and child 1 the arrow column. When the items
     * overflow, the mode decides the visible height. Example: 5 items 20 high with spacing 4 need
     * 5*20+4*4=116, more than a height of 100, so step is 24 and 4 rows fit. Mode 0 trims the
     * height to 96, puts the arrows at the right edge and the down arrow at 96 minus arrow height.
     * Mode 1 only trims. Mode 2 shows one row. Mode 3 leaves room for the arrows before counting
     * rows.
     */
    public static void layoutItems(final CarouselMenu list, final int spacing, final int row, final int mode) {
        final SceneNode content = (SceneNode)list.childAt(0);
        final SceneNode arrows = (SceneNode)list.childAt(1);
        final ToggleWidget up = (ToggleWidget)arrows.childAt(0);
        final ToggleWidget down = (ToggleWidget)arrows.childAt(1);
        final short listWidth = list.width;
        final short arrowWidth = up.width;
        final short arrowHeight = up.height;
        final short contentWidth = content.width;
        int height = content.height;
        final short arrowsHeight = arrows.height;
        list.nextArrow = down;
        list.prevArrow = up;
        list.container = content;
        final int count = list.itemCount;
        // Every item is taken to share item 0's height, so the list must hold at least one item.
        final short itemHeight = list.getItem(0).height;
        if (count * itemHeight + (count - 1) * spacing > height) {
            final int step = itemHeight + spacing;
            final int visible = height / step;
            switch (mode) {
                case 0: {
                    height = step * visible;
                    arrows.setPosition((short)(listWidth - arrowWidth), (short)0);
                    arrows.setSize(arrowWidth, (short)height);
                    up.setPosition((short)0, (short)0);
                    down.setPosition((short)0, (short)(height - arrowHeight));
                    break;
                }
                case 1: {
                    height = step * visible;
                    break;
                }
                case 2: {
                    height = step;
                    arrows.setPosition(arrows.x, (short)0);
                    arrows.setSize(arrowWidth, (short)(2 * up.height + height));
                    break;
                }
                case 3: {
                    height = step * ((height - arrowsHeight) / step);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        content.setSize(contentWidth, (short)height);
        int y = 0;
        // Items are stacked from y 0, one every itemHeight + spacing, and moved into the
        // container.
        for (int i = 0; i < count; ++i) {
            final Element item = list.getItem(i);
            item.setPosition((short)0, (short)y);
            item.setParent(content);
            y += itemHeight + spacing;
        }
        list.pack();
        list.selectIndex(row, false);
    }
    
    public SavedRecords() {
        this.blocks = null;
    }
    
    public SavedRecords(final ShortString storeName, final ByteStream[] blocks) {
        this.blocks = null;
        this.storeName = new ShortString(storeName);
        // The block count is fixed at 3, so the given array must hold at least three blocks.
        this.blockCount = 3;
        this.blocks = blocks;
    }
    
    /**
     * 8 bytes cover the header's two ints, the magic and the revision, and each block adds a
     * 4-byte flag plus its capacity. Example: capacities 100, 50 and 20 give 8+104+54+24=190.
     */
    private int computeSize() {
        int size = 8;
        for (int i = 0; i < this.blockCount; ++i) {
            size += 4 + this.blocks[i].capacity;
        }
        return size;
    }
    
    /**
     * Any nonzero mode saves and 0 loads. Both paths return true whatever happens.
     */
    public final boolean sync(final int mode) {
        if (mode != 0) {
            boolean dirty = false;
            for (int i = 0; i < this.blockCount; ++i) {
                if (this.blocks[i].changed) {
                    dirty = true;
                    break;
                }
            }
            if (dirty) {
                final int size = this.computeSize();
                final RecordStream buffer = new RecordStream(this.storeName, (byte)1, size);
                buffer.writeInt(-802451460);
                // The revision is raised before it is written, so each save stores a higher number
                // than the last.
                buffer.writeInt(++this.revision);
                for (int i = 0; i < this.blockCount; ++i) {
                    final ByteStream block = this.blocks[i];
                    block.position = 0;
                    buffer.writeInt(block.hasData ? 1 : 0);
                    buffer.write(block.buffer, block.capacity);
                    // Clearing changed means the next save skips the write unless a block is
                    // touched again.
                    block.changed = false;
                }
                buffer.close();
            }
            return true;
        }
        // The store is opened without creating it, only to test that it exists. If opening or
        // closing fails, the load is skipped and the blocks keep their flags and bytes.
        RecordStore store = null;
        boolean exists = true;
        try {
            store = RecordStore.openRecordStore(ValueTracker.decodeString(this.storeName), false);
        }
        catch (Exception ex) {
            exists = false;
        }
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        }
        catch (Exception ex) {
            exists = false;
        }
        if (exists) {
            final int size = this.computeSize();
            final RecordStream buffer = new RecordStream(this.storeName, (byte)0, size);
            // Flags are cleared before reading, so a record that is invalid or has a wrong header
            // leaves every block flagged false.
            this.resetBlocks();
            if (buffer.valid && buffer.readInt() == -802451460) {
                this.revision = buffer.readInt();
                for (int j = 0; j < this.blockCount; ++j) {
                    final ByteStream block = this.blocks[j];
                    block.position = 0;
                    // Only a stored 1 sets the flag. Exactly capacity bytes are copied, matching
                    // the layout the save path wrote.
                    block.setFlag(buffer.readInt() == 1);
                    System.arraycopy(buffer.buffer, buffer.position, block.buffer, 0, block.capacity);
                    buffer.position += block.capacity;
                    block.changed = false;
                }
            }
            buffer.close();
        }
        return true;
    }
    
    public final ByteStream getBlock(final int index) {
        final ByteStream block = this.blocks[index];
        // Rewinding here lets every caller read or write the block from its start.
        block.position = 0;
        return block;
    }

    public final void resetBlocks() {
        for (int i = 0; i < this.blockCount; ++i) {
            this.blocks[i].setFlag(false);
        }
    }
}
