/**
 * Step that stays locked until the terrain has finished loading.
 */
public final class StatusChecker extends Tool {
    @Override
    public final byte getType() {
        return 0;
    }

    @Override
    public final void stop() {}

    /** The month's end of a scenario: its goals met win it, its end reached without them loses it. */
    @Override
    public final void onPeriodEnd() {
        PlacementTool tool = ((GameMain) simcitydeluxe.game.main).state.cityStart.playState;
        CityStatus status = tool.target;
        // Only scenarios in state 2 or 3 are judged.
        if (!tool.hasScenario() || status.state != 2 && status.state != 3) {
            return;
        }
        // Finishing is checked first, so a city that is both finished and lost counts as won.
        if (tool.isFinished()) {
            this.owner.mode.pendingMode = (byte) (status.state == 3 ? 9 : 5);
            ((GameMain) simcitydeluxe.game.main).state.sound.playTrack(7);
        } else if (tool.isLost()) {
            // A loss moves state 2 to 0 and state 3 to 4, records result 2 for the selected entry
            // and clears the selection.
            status.state = (byte) (status.state == 2 ? 0 : 4);
            tool.results[status.selectedIndex] = 2;
            tool.selectedIndex = -1;
            this.owner.mode.pendingMode = 7;
            ((GameMain) simcitydeluxe.game.main).state.sound.playTrack(6);
        }
    }

    @Override
    public final boolean isLocked() {
        return !((GameMain)simcitydeluxe.game.main).state.cityStart.isLoaded();
    }
}
