/**
 * A tool that can always be activated. Deactivating or stopping it sets the owner's pending mode
 * to 0. It reports type 1 with saved and next type 0, and returns the same resource value for its
 * title and message and the same id for both.
 */
public final class PlaceTool extends Tool {
    public final byte getSavedType() {
        return 0;
    }

    public final byte getType() {
        return 1;
    }

    public final byte getNextType() {
        return 0;
    }

    public final boolean canActivate() {
        return true;
    }

    public final boolean canDeactivate() {
        owner.mode.pendingMode = 0;
        return true;
    }

    public final void stop() {
        owner.mode.pendingMode = 0;
    }

    public final int getTitleResource() {
        return -2144894915;
    }

    public final int getTitleId() {
        return 13;
    }

    public final int getMessageResource() {
        return -2144894915;
    }

    public final int getMessageId() {
        return 13;
    }

}
