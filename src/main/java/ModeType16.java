/** Event mode 16: the scenario's second goals, started as their text shows. */
public final class ModeType16 extends Tool {
    public final byte getType() {
        return 16;
    }

    public final byte getNextType() {
        return 0;
    }

    public final void stop() {
        this.owner.mode.pendingMode = 0;
    }

    /**
     * The scenario's status is set to state 3 with its flags cleared. The queue is emptied before
     * apply refills it, then the flags are updated against the placement. The start time is
     * stamped last, so goal timing counts from entering this mode.
     */
    public final void onEnter() {
        super.onEnter();
        PlacementTool tool = ((GameMain) simcitydeluxe.game.main).state.cityStart.playState;
        CityStatus status = tool.target;
        status.state = 3;
        status.flags = 0;
        tool.queue.clear();
        status.apply(tool.queue);
        status.updateFlags(Game.getInstance().placement);
        tool.startTime = Game.getInstance().clock.periods;
    }

    public final int getTitleResource() {
        // The key is combined with the scenario's selected index, so each scenario gets its own
        // title.
        return ImageCache.combineKey(-2144698304, ((GameMain) simcitydeluxe.game.main).state.cityStart.playState.target.selectedIndex);
    }

    public final int getTitleId() {
        return 3;
    }

    public final int getMessageResource() {
        return -2144763841;
    }

    public final int getMessageId() {
        return 573;
    }
}
