/**
 * A tool of type 21 that can always activate. Allowing deactivation queues mode 0 on its owner,
 * while stopping queues mode 11, which is also its next type.
 */
public final class IdleModeState extends Tool {

    public final byte getSavedType() {
        return 0;
    }

    public final byte getType() {
        return 21;
    }

    public final byte getNextType() {
        return 11;
    }

    public final boolean canActivate() {
        return true;
    }

    public final boolean canDeactivate() {
        owner.mode.pendingMode = 0;
        return true;
    }

    public final void stop() {
        owner.mode.pendingMode = 11;
    }

}
