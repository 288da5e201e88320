/**
 * Tool of type 10 that leads to type 20: activating and deactivating always pass, deactivating
 * queues pending mode 7, and stopping queues 20. Its title depends on whether the city status
 * counts as won.
 */
public final class MenuState extends Tool {
    public final byte getType() {
        return 10;
    }

    public final byte getNextType() {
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

    public final int getTitleResource() {
        CityStatus status = ((GameMain) simcitydeluxe.game.main).state.playState.target;
        if (!status.isWon() ) {
            // While not won, the title comes from a resource keyed by the status's selected index.
            return ImageCache.combineKey(-2144698304, status.selectedIndex);
        } else {
            return -2144763841;
        }
    }

    public final int getTitleId() {
        CityStatus status = ((GameMain) simcitydeluxe.game.main).state.playState.target;
        if (!status.isWon()) {
            // Id 5 only when second goals exist and state is 4; otherwise 2.
            return status.hasSecondGoals() && status.state == 4? 5 : 2;
        } else {
            return 576;
        }
    }

    public final int getMessageResource() {
        return -2144763841;
    }

    public final int getMessageId() {
        return 573;
    }
}
