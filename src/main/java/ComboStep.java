/** A cheat code: a key combination typed once combo input is on. */
public abstract class ComboStep {
    public int id;
    public int[] pattern;
    /**
     * Stays equal to pattern.length only while init is the sole writer of pattern.
     */
    public int patternLength;
    public boolean complete;

    public final void init(int id, int[] pattern) {
        this.id = id;
        this.pattern = pattern;
        this.patternLength = pattern.length;
    }

    public void reset() {
        // Only the completion flag is cleared; id and pattern stay.
        this.complete = false;
    }

    public abstract void activate();
}
