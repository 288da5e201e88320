/**
 * Event mode 3: the popup a tick after a random disaster ends (PlacementController starts CountdownTimer; one started
 * from the game menu brings none): its heading and text by the disaster's type (lastType: 0 fire 725/726, 1 monster
 * 727/728, 2 earthquake 729/730).
 */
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
