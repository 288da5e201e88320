/**
 * Tool of type 6 that resets the owner's pending mode to 0 when stopped.
 */
public final class ClearState extends Tool {
    public final byte getType() {
        return 6;
    }

    public final byte getNextType() {
        return 0;
    }

    public final void stop() {
        this.owner.mode.pendingMode = 0;
    }
}
