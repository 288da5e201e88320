/** Event mode 17: the second goals' won text, then mode 15. */
public final class ModeType17 extends Tool {
    public final byte getType() {
        return 17;
    }

    public final byte getDefaultType() {
        return 15;
    }

    public final void stop() {
        this.owner.mode.pendingMode = 15;
    }

    public final int getCursor() {
        return ImageCache.combineKey(-2144698304, ((GameMain) simcitydeluxe.game.main).state.cityStart.playState.target.selectedIndex);
    }

    public final int getHoverCursor() {
        return 4;
    }

    public final int getSize() {
        return -2144763841;
    }

    public final int getLayer() {
        return 573;
    }
}
