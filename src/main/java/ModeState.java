/**
 * A tool of type 12 whose deactivation queues mode 5 and whose stop queues mode 14, its next type.
 * The title resource key is combined with the play state target's selectedIndex, so the title
 * follows the current selection. The message resource and id are fixed.
 */
public final class ModeState extends Tool {

    public final byte getType() {
        return 12;
    }

    public final byte getNextType() {
        return 14;
    }

    public final boolean canActivate() {
        return true;
    }

    public final boolean canDeactivate() {
        owner.mode.pendingMode = 5;
        return true;
    }

    public final void stop() {
        owner.mode.pendingMode = 14;
    }

    public final int getTitleResource() {
        return ImageCache.combineKey(-2144698304, ((GameMain) simcitydeluxe.game.main).state.playState.target.selectedIndex);
    }

    public final int getTitleId() {
        return 1;
    }

    public final int getMessageResource() {
        return -2144763841;
    }

    public final int getMessageId() {
        return 573;
    }
}
