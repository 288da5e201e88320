/** Event mode 3: the popup after a random disaster ends, by the disaster's type. */
public final class StageOption extends Tool
{
    @Override
    public final byte getActiveType() {
        return 0;
    }
    
    @Override
    public final byte getType() {
        return 3;
    }
    
    @Override
    public final byte getDefaultType() {
        return 0;
    }
    
    @Override
    public final void stop() {
        this.owner.mode.pendingMode = 0;
    }
    
    @Override
    public final int getCursor() {
        return -2144763841;
    }
    
    @Override
    public final int getHoverCursor() {
        final byte level;
        if ((level = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.placement.lastType) == 0) {
            return 726;
        }
        if (level == 1) {
            return 728;
        }
        if (level == 2) {
            return 730;
        }
        return -1;
    }
    
    @Override
    public final int getSize() {
        return -2144763841;
    }
    
    @Override
    public final int getLayer() {
        final byte level;
        if ((level = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.placement.lastType) == 0) {
            return 725;
        }
        if (level == 1) {
            return 727;
        }
        if (level == 2) {
            return 729;
        }
        return -1;
    }
}
