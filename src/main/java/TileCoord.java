public final class TileCoord {
    public short column;
    public short row;
    public byte layer;

    public TileCoord(short col, short row, byte layer) {
        this.column = col;
        this.row = row;
        this.layer = layer;
    }

    public TileCoord() {}

    public final void set(int col, int row, byte layer) {
        this.column = (short) col;
        this.row = (short) row;
        this.layer = layer;
    }

    public static boolean hasHighBit(short v) {
        return (v & 0x8000) != 0;
    }

    public static boolean isSpecialTile(int t) {
        return t == 9984 || t == 26368;
    }

    /** True for a road tile at the map's edge. */
    public static boolean isOpen(short t) {
        return isSpecialTile(t);
    }

    /** True for a road tile: its kind (high byte) is 0x86 or 0xA6. */
    public static boolean isRoad(int t) {
        int kind = t & 0xFF00;
        return kind == 34304 || kind == 42496;
    }

    public static boolean isTerrainTile(int t) {
        return t == 11264 || t == 11520;
    }
}
