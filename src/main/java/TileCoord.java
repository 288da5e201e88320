/**
 * Holds a tile column, row and direction, and offers static tests on 16-bit tile values: the top
 * bit, two exact water values, two road kinds in the high byte, and two planned-road values.
 */
public final class TileCoord {
    public short column;
    public short row;
    public byte direction;

    public TileCoord(short col, short row, byte direction) {
        this.column = col;
        this.row = row;
        this.direction = direction;
    }

    public TileCoord() {}

    public final void set(int col, int row, byte direction) {
        // Narrowing to short means a column above 32767 wraps to a negative value.
        this.column = (short) col;
        this.row = (short) row;
        this.direction = direction;
    }

    public static boolean hasHighBit(short v) {
        return (v & 0x8000) != 0;
    }

    public static boolean isWater(int t) {
        return t == 9984 || t == 26368;
    }

    /** True for a road tile: its kind (high byte) is 0x86 or 0xA6. */
    public static boolean isRoad(int t) {
        int kind = t & 0xFF00;
        return kind == 34304 || kind == 42496;
    }

    public static boolean isPlannedRoad(int t) {
        return t == 11264 || t == 11520;
    }
}
