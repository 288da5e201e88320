public final class ModeState extends Tool {

    public final byte getType() {
        return 12;
    }

    public final byte getDefaultType() {
        return 14;
    }

    public final boolean canActivate() {
        return true;
    }

    public final boolean canDeactivate() {
        owner.mode.pendingMode = 5;
        return true;
    }

    public final void stop() {
        owner.mode.pendingMode = 14;
    }

    public final int getCursor() {
        return ImageCache.combineKey(-2144698304, ((GameMain) simcitydeluxe.game.main).state.playState.target.selectedIndex);
    }

    public final int getHoverCursor() {
        return 1;
    }

    public final int getSize() {
        return -2144763841;
    }

    public final int getLayer() {
        return 573;
    }
}
