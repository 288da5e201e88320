public final class NeighbourMask {

    private ShortString key;

    public int offsets[];

    public ResourceStream reader;

    // Packs the matching neighbours of (i, j) into a bit mask, highest bit first
    public static short compute(TileMap tilemap, byte mode, int i, int j) {
        short mask = 0;
        int k = 7;
        for(int l = -1; l <= 1; l++) {
            for(int i1 = -1; i1 <= 1; i1 += 2) {
                mask = accumulateBit(tilemap, mode, mask, i + i1, j + l, k);
                k--;
            }

        }

        mask = accumulateBit(tilemap, mode, mask, i, j - 1, k);
        mask = accumulateBit(tilemap, mode, mask, i, j + 1, k - 1);
        return mask;
    }

    public NeighbourMask() {
    }

    public static short computeMask(TileMap tilemap, byte mode, int i, int j) {
        return compute(tilemap, mode, i, j);
    }

    private static short accumulateBit(TileMap tileReader, byte mode, short mask, int i, int j, int k) {
        boolean flag;
        if(i >= 0 && j >= 0 && j <= 168 && i <= 252) {
            short tile = tileReader.getTile(i, j);
            if(mode == 1) {
                int x;
                flag = (x = tile & 0xff00) == 34304 || x == 42496;
            } else
            {
                flag = TileCoord.isSpecialTile(tile & 0xff00);
            }
        } else
        {
            flag = false;
        }
        if(!flag) {
            boolean flag1;
            if(i >= 0 && j >= 0 && j <= 168 && i <= 252)
                flag1 = TileCoord.isTerrainTile(tileReader.getTile(i, j) & 0xff00);
            else
                flag1 = false;
            if(!flag1)
                return mask;
        }
        mask |= 1 << k;
        return mask;
    }

    public NeighbourMask(ShortString source) {
        offsets = null;
        key = new ShortString(source);
        init();
    }

    public final void init() {
        if (reader == null) {
            reader = new ResourceStream(key);
            ObjectGraphReader graph = new ObjectGraphReader();
            graph.input = reader;
            graph.input.readInt();
            graph.input.readInt();
            short count = graph.readPackedShort();
            offsets = new int[count + 1];
            for (int j = 0; j < count; j++) {
                int offset = graph.input.readInt();
                offsets[j] = offset;
            }
        }
    }
}
