/** The cheat-code entry: the enable code first, then the digits matched against the ComboSteps. */
public final class InputBuffer {
    /** Set once the enable code was typed */
    public boolean active;
    /** Milliseconds since the last key of the entry */
    public int idleTime;
    public int[] buffer = new int[4];
    public int length;
    /** The enable code */
    public int[] keys;
    public int count;
    /** Ends the entry after a pause */
    public ListenerBase handler = new ListenerBase() {
        public void onTick(int total, int delta) {
            // Each tick adds its delta to the idle time. After more than 3000 ms without a key,
            // the entry is switched off and cleared, and the handler leaves the timeline so it
            // stops ticking.
            if ((InputBuffer.this.idleTime += delta) > 3000) {
                InputBuffer.this.active = false;
                InputBuffer.this.clear();
                this.leaveTimeline();
            }
        }
    };

    /**
     * Only the length and the idle time are reset. The buffer's contents and the active flag stay
     * as they are.
     */
    public final void clear() {
        this.length = 0;
        this.idleTime = 0;
    }
}
