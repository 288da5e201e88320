/**
 * A tool of type 11 whose next mode is always 4, and stopping it queues mode 4 directly. Its title
 * key combines a fixed key with the selected scenario target's index, so each target gets its own
 * title, while the message is fixed.
 */
public final class CursorTool extends Tool
{
    @Override
    public final byte getType() {
        return 11;
    }
    
    @Override
    public final byte getNextType() {
        return 4;
    }
    
    @Override
    public final void stop() {
        this.owner.mode.pendingMode = 4;
    }
    
    @Override
    public final int getTitleResource() {
        return ImageCache.combineKey(-2144698304, ((GameMain) simcitydeluxe.game.main).state.cityStart.playState.target.selectedIndex);
    }
    
    @Override
    public final int getTitleId() {
        return 0;
    }
    
    @Override
    public final int getMessageResource() {
        return -2144763841;
    }
    
    @Override
    public final int getMessageId() {
        return 572;
    }
}
