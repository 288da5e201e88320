/**
 * Combines two separate jobs. The static compute builds an eight-bit mask of the neighbours around
 * a tile that match a mode or hold planned roads. An instance opens the resource stream named by
 * its key and reads an offset table from it.
 */
public final class NeighbourMask {

    private ShortString key;

    public int offsets[];

    public ResourceStream reader;

    // Packs the matching neighbours of (i, j) into a bit mask, highest bit first
    public static short compute(TileMap tilemap, byte mode, int x, int y) {
        short mask = 0;
        int bit = 7;
        // The loop assigns bits 7 to 2, top row first, to the left and right neighbours of each
        // row. Bit 1 goes to the tile above and bit 0 to the tile below.
        for(int dy = -1; dy <= 1; dy++) {
            for(int dx = -1; dx <= 1; dx += 2) {
                mask = accumulateBit(tilemap, mode, mask, x + dx, y + dy, bit);
                bit--;
            }

        }

        mask = accumulateBit(tilemap, mode, mask, x, y - 1, bit);
        mask = accumulateBit(tilemap, mode, mask, x, y + 1, bit - 1);
        return mask;
    }

    public NeighbourMask() {
    }

    private static short accumulateBit(TileMap tileReader, byte mode, short mask, int x, int y, int bit) {
        boolean matches;
        // Coordinates outside 0 to 252 for x or 0 to 168 for y never match.
        if(x >= 0 && y >= 0 && y <= 168 && x <= 252) {
            short tile = tileReader.getTile(x, y);
            if(mode == 1) {
                int kind;
                // Mode 1 compares only the high byte of the tile against two kinds; any other mode
                // tests for water.
                matches = (kind = tile & 0xff00) == 34304 || kind == 42496;
            } else
            {
                matches = TileCoord.isWater(tile & 0xff00);
            }
        } else
        {
            matches = false;
        }
        // A planned road sets the bit even when the mode test fails.
        if(!matches) {
            boolean planned;
            if(x >= 0 && y >= 0 && y <= 168 && x <= 252)
                planned = TileCoord.isPlannedRoad(tileReader.getTile(x, y) & 0xff00);
            else
                planned = false;
            if(!planned)
                return mask;
        }
        mask |= 1 << bit;
        return mask;
    }

    public NeighbourMask(ShortString source) {
        offsets = null;
        key = new ShortString(source);
        init();
    }

    public final void init() {
        // The table is read only once per instance. The stream is left positioned after the table.
        if (reader == null) {
            reader = new ResourceStream(key);
            ObjectGraphReader graph = new ObjectGraphReader();
            graph.input = reader;
            // Skips two header ints before the packed count.
            graph.input.readInt();
            graph.input.readInt();
            short count = graph.readPackedShort();
            // One slot more than the count; the last slot stays 0.
            offsets = new int[count + 1];
            for (int j = 0; j < count; j++) {
                int offset = graph.input.readInt();
                offsets[j] = offset;
            }
        }
    }
}
