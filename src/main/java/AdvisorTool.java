/**
 * A tool of type 2. Stopping it unpauses the game clock and queues its next mode in the owner's
 * mode controller; that next mode depends on scenario and achievement state. Its title and message
 * texts come from fixed resource keys and ids.
 */
public final class AdvisorTool extends Tool
{
    @Override
    public final byte getType() {
        return 2;
    }
    
    @Override
    public final byte getNextType() {
        // Starts at 0. It becomes 19 only when a scenario is active, that scenario's result is 1
        // and achievements are complete. A lastUnlocked of 0 then overrides either value with 23;
        // e.g. result 1, complete and lastUnlocked 5 gives 19.
        int type = 0;
        final PlacementTool tools = ((GameMain) simcitydeluxe.game.main).state.cityStart.playState;
        if (tools.hasScenario()) {
            boolean selected = false;
            if (tools.results[tools.target.selectedIndex] == 1) {
                selected = true;
            }
            if (selected && SharedHolder.getInstance().achievements.isComplete()) {
                type = 19;
            }
        }
        if (SharedHolder.getInstance().achievements.lastUnlocked == 0) {
            type = 23;
        }
        return (byte)type;
    }
    
    @Override
    public final void stop() {
        GameClock.getInstance().setPaused(false);
        this.owner.mode.pendingMode = this.getNextType();
    }
    
    @Override
    public final int getTitleResource() {
        return -2144763841;
    }
    
    @Override
    public final int getTitleId() {
        return 667;
    }
    
    @Override
    public final int getMessageResource() {
        return -2144763841;
    }
    
    @Override
    public final int getMessageId() {
        return 666;
    }
}
