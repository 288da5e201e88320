public final class MenuState extends Tool {
    public final byte getType() {
        return 10;
    }

    public final byte getDefaultType() {
        return 20;
    }

    public final boolean canActivate() {
        return true;
    }

    public final boolean canDeactivate() {
        this.owner.mode.pendingMode = 7;
        return true;
    }

    public final void stop() {
        this.owner.mode.pendingMode = 20;
    }

    public final int getCursor() {
        CityStatus status = ((GameMain) simcitydeluxe.game.main).state.playState.target;
        if (!status.isWon() ) {
            return ImageCache.combineKey(-2144698304, status.selectedIndex);
        } else {
            return -2144763841;
        }
    }

    public final int getHoverCursor() {
        CityStatus status = ((GameMain) simcitydeluxe.game.main).state.playState.target;
        if (!status.isWon()) {
            return status.hasSecondGoals() && status.state == 4? 5 : 2;
        } else {
            return 576;
        }
    }

    public final int getSize() {
        return -2144763841;
    }

    public final int getLayer() {
        return 573;
    }
}
