/** Event mode 7, reached by backing out of the scenario briefing. */
public final class ActionScreen extends Tool {
    public final byte getType() {
        return 7;
    }

    public final byte getNextType() {
        return 10;
    }

    public final void stop() {
        // Stopping asks for mode 10, the same mode getNextType returns.
        this.owner.mode.pendingMode = 10;
    }
}
