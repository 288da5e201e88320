/**
 * Tracks six slots, each with an entry, level and state; the constructor nulls every entry, then
 * reset sets all levels to -250 and states to -1.
 */
public final class ThresholdTracker {
    
    public MovingUnit[] entries = null;
    public int[] levels = null;
    public int[] states = null;
    public int count;
    
    public ThresholdTracker() {
        this.entries = new MovingUnit[6];
        this.levels = new int[6];
        this.states = new int[6];
        for (int i = 0; i < 6; ++i) {
            this.entries[i] = null;
        }
        this.reset();
    }

    /**
     * Values below -450 give 1, -450 through -251 give 0, and -250 upward give -1; for example,
     * -300 gives 0.
     */
    public static byte classify(int value) {
        final int level;
        if (value < -450)
            level = +1;
        else if (value < -250)
            level = 0;
        else
            level = -1;
        return (byte) level;
    }
    
    public final void reset() {
        for (int index = 0; index < 6; ++index) {
            // Push levels and state to the default values
            this.levels[index] = -250;
            this.states[index] = -1;
        }
    }

}
