/** Event mode 3: the popup after a random disaster ends, by the disaster's type. */
public final class StageOption extends Tool
{
    @Override
    public final byte getSavedType() {
        return 0;
    }
    
    @Override
    public final byte getType() {
        return 3;
    }
    
    @Override
    public final byte getNextType() {
        return 0;
    }
    
    @Override
    public final void stop() {
        this.owner.mode.pendingMode = 0;
    }
    
    @Override
    public final int getTitleResource() {
        // Title and message share one resource key, so only the ids differ per disaster.
        return -2144763841;
    }
    
    @Override
    public final int getTitleId() {
        final byte disaster;
        // Disaster types 0, 1 and 2 map to title ids 726, 728 and 730, and any other type gives
        // -1.
        if ((disaster = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.placement.lastType) == 0) {
            return 726;
        }
        if (disaster == 1) {
            return 728;
        }
        if (disaster == 2) {
            return 730;
        }
        return -1;
    }
    
    @Override
    public final int getMessageResource() {
        return -2144763841;
    }
    
    @Override
    public final int getMessageId() {
        final byte disaster;
        // Each message id is one below its title: 725, 727 and 729. An unknown type again gives
        // -1.
        if ((disaster = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.placement.lastType) == 0) {
            return 725;
        }
        if (disaster == 1) {
            return 727;
        }
        if (disaster == 2) {
            return 729;
        }
        return -1;
    }
}
