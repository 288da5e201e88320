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

    @Override
    public final boolean isLocked() {
        return !((GameMain)simcitydeluxe.game.main).state.cityStart.isLoaded();
    }
}
