/** Event mode 17: the second goals' won text, then mode 15. */
public final class ModeType17 extends Tool {
    public final byte getType() {
        return 17;
    }

    /**
     * Matches stop, so either way the next mode is 15.
     */
    public final byte getNextType() {
        return 15;
    }

    public final void stop() {
        this.owner.mode.pendingMode = 15;
    }

    public final int getTitleResource() {
        // The same scenario-keyed title as mode 16, but with title id 4 instead of 3.
        return ImageCache.combineKey(-2144698304, ((GameMain) simcitydeluxe.game.main).state.cityStart.playState.target.selectedIndex);
    }

    public final int getTitleId() {
        return 4;
    }

    public final int getMessageResource() {
        return -2144763841;
    }

    public final int getMessageId() {
        return 573;
    }
}
