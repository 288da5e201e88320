/**
 * The cheat-code entry (GameContext's, read by ZonePanel.handleInput): first the enable code (keys, count) must be
 * typed; then the digits typed (buffer, length) are matched against the key sequences of the ComboSteps. The
 * handler, on the engine's timeline while a code is being typed, ends the entry after a pause of 3 s.
 */
public final class InputBuffer {
    /** Set once the enable code was typed: digits go to the codes */
    public boolean active;
    /** Milliseconds since the last key of the entry */
    public int pos;
    public int[] buffer = new int[4];
    public int length;
    /** The enable code */
    public int[] keys;
    public int count;
    /** Ends the entry after a pause */
    public ListenerBase handler = new ListenerBase() {
        public void onResize(int total, int delta) {
            if ((InputBuffer.this.pos += delta) > 3000) {
                InputBuffer.this.active = false;
                InputBuffer.this.clear();
                this.register();
            }
        }
    };

    public final void clear() {
        this.length = 0;
        this.pos = 0;
    }
}
