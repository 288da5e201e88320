/** Event mode 14: the news popup of a won scenario, then mode 15. */
public final class ModeType14 extends Tool {
    public final byte getType() {
        return 14;
    }

    /** Mode 15, or play where 15 has no building to place and hands on at once, so closing the popup brings the info bar back. */
    public final byte getNextType() {
        // -127 stands for no reward building.
        return (byte) (((GameMain) simcitydeluxe.game.main).state.playState.target.getRewardBuilding() == -127 ? 0 : 15);
    }

    public final void stop() {
        // Always queues 15, even when getNextType gives 0.
        this.owner.mode.pendingMode = 15;
    }

    public final int getTitleResource() {
        // Title and message come from the same resource.
        return -2144763841;
    }

    public final int getTitleId() {
        return 744;
    }

    public final int getMessageResource() {
        return -2144763841;
    }

    public final int getMessageId() {
        return 743;
    }
}
