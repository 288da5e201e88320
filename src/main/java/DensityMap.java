/** The city's 15 signals: population, approval, R/C/I demand and the coverage of the zones by the services. */
public final class DensityMap {
    /**
     * Indexed by signal kind, 0..14; levels holds the last value shown for each scored kind.
     */
    public ValueTracker[] layers = new ValueTracker[15];
    public int[] levels = new int[15];

    public DensityMap() {
        for (byte k = 0; k < 15; k++) {
            // Kinds 11 and 12 get an AverageInfluence with k - 10, which is 1 or 2; the other
            // kinds from 5 up get a ZoneScorer, and kinds 0..4 get a plain ValueTracker.
            this.layers[k] = k == 11 || k == 12 ? new AverageInfluence(k, (byte) (k - 10), 1, true)
                    : isScored(k) ? new ZoneScorer(k, 1, true) : new ValueTracker(k);
        }
    }

    /** True for the signals computed from the zones */
    public static boolean isScored(byte kind) {
        // Kinds 5..14.
        return kind >= 5;
    }

    /** True when a city-wide effect on the signal goes into its scorer's penalty */
    public static boolean isPenalized(byte kind) {
        return isScored(kind);
    }

    public final int getValue(byte kind) {
        // A scored kind gives the value cached by recompute, not its scorer's latest value.
        return isScored(kind) ? this.levels[kind] : this.layers[kind].getValue();
    }

    /** Sets a directly kept signal; the old value stays as the base of delta */
    public final void setValue(byte kind, int value) {
        ValueTracker t = this.layers[kind];
        // The current value is committed first so delta can compare against it: going from 100 to
        // 130 gives a delta of 30.
        t.commit();
        t.setValue(value);
        this.levels[kind] = t.getValue();
    }

    /** Change of the signal since its previous value */
    public final int delta(byte kind) {
        int[] v = this.layers[kind].values;
        return v[0] - v[1];
    }

    /** Shows a scorer's newly evaluated value */
    public final void recompute(byte kind) {
        this.levels[kind] = this.layers[kind].getValue();
    }

    /** The influence of a scorer's map on one tile */
    public final int getValueAt(byte kind, int x, int y) {
        // Only for kinds whose layer is a ZoneScorer; for kinds 0..4 the cast throws
        // ClassCastException.
        ZoneScorer s = (ZoneScorer) this.layers[kind];
        return s.penalty + s.weightAt(NetworkPlanner.toIndex(x, y));
    }
}
