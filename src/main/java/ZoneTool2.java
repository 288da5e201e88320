/**
 * A tool of type 20 with next type 11 that can always activate. Deactivating it sets the owner's
 * pending mode to 10, and stopping it sets it to 11.
 */
public final class ZoneTool2
        extends Tool {

    public final byte getType() {
        return 20;
    }

    public final byte getNextType() {
        return 11;
    }

    public final boolean canActivate() {
        return true;
    }

    public final boolean canDeactivate() {
        owner.mode.pendingMode = 10;
        return true;
    }

    public final void stop() {
        owner.mode.pendingMode = 11;
    }


}
