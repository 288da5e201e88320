/** The building-type table of the city: a row of properties per type and the type lists by kind. */
public final class TerrainData {
    /** The table's resource entry, held while the city is loaded */
    public ChannelState settings;
    /** Type ids of each kind */
    public IntArrayList[] typesByKind = new IntArrayList[12];
    /** Property row of each type (type t at t - 1) */
    public IntArrayList[] typeRows = new IntArrayList[127];
    public IntArrayList border;
    public IntArrayList marker;
    /** Buildings created from this table */
    public int count;

    public static TerrainData current() {
        return ((GameMain) simcitydeluxe.game.main).state.cityStart.buildingTypes;
    }

    /** True once the table's resource has loaded */
    public final boolean isReady() {
        return this.settings != null && ImageCache.isReady(this.settings);
    }

    /** Column col of the type's row */
    public final int readValue(byte type, int col, boolean display, boolean raw) {
        // Types run 1..127 at rows 0..126. Type 0 or a negative byte goes out of range. Columns
        // used here: 0 kind, 1 size, 2 capacity, from 6 effects, 19 level.
        return this.typeRows[type - 1].items[col];
    }

    /** The type's effect on density layer offset k */
    public final int readEffect(byte type, int k, boolean display, boolean raw) {
        // Effect k is column k + 6. For example, k = 2 reads column 8.
        return readValue(type, k + 6, display, raw);
    }

    /** Size of the type in tiles each way */
    public final int getSize(byte type) {
        return readValue(type, 1, false, false);
    }

    public final byte getKind(byte type) {
        return (byte) readValue(type, 0, false, false);
    }

    public final boolean kindMatches(byte type, byte kind) {
        // kind must be 0..11.
        return this.typesByKind[kind].indexOf(type) >= 0;
    }

    /** The i-th type of a kind */
    public final byte getType(int kind, int i) {
        return (byte) this.typesByKind[kind].items[i];
    }

    /** The first type of a kind with the given level, or -1 */
    public final byte findMinType(byte kind, byte level) {
        IntArrayList list = this.typesByKind[kind];
        int best = -1;
        for (int i = 0; i < list.size; i++) {
            int t = list.items[i];
            // Keeps the lowest type id that has the level. With none, the result is (byte) -1.
            if (readValue((byte) t, 19, false, false) == level && (best == -1 || t < best)) {
                best = t;
            }
        }
        return (byte) best;
    }

    /** A type of the kind and level of the given size whose capacity stays within limit, or -1. */
    public final byte findType(byte kind, byte level, int size, int limit, boolean bestFit) {
        IntArrayList list = this.typesByKind[kind];
        int found = -1;
        int fits = 0;
        for (int i = 0; i < list.size; i++) {
            byte t = (byte) list.items[i];
            int capacity = readValue(t, 2, false, false);
            if (readValue(t, 19, false, false) == level && getSize(t) == size && capacity <= limit) {
                fits++;
                // With bestFit, the highest capacity wins, and the first one wins ties. Otherwise
                // the n-th fitting type replaces the pick when randomInt(0, n - 1) gives 0, so
                // with a uniform draw each fit is equally likely.
                if (bestFit ? found == -1 || capacity > readValue((byte) found, 2, false, false)
                        : RandomUtil.randomInt(0, fits - 1) == 0) {
                    found = t;
                }
            }
        }
        return (byte) found;
    }

    /** Text j (0 name, 1 description, 2 locked note) of a building type */
    public static ShortString getRecord(ChannelState entry, int type, int j) {
        // Three texts per type. For example, type 5's description is at index 16.
        return (ShortString) entry.source.getObjectAt(type * 3 + j);
    }
}
