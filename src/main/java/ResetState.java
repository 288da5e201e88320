/**
 * Tool of type 23 whose saved and next types are both 0.
 */
public final class ResetState extends Tool {
    public final byte getSavedType() {
        return 0;
    }

    public final byte getType() {
        return 23;
    }

    public final byte getNextType() {
        return 0;
    }

    public final boolean canActivate() {
        return true;
    }

    /**
     * Deactivating always succeeds and, like stop, queues pending mode 0.
     */
    public final boolean canDeactivate() {
        this.owner.mode.pendingMode = 0;
        return true;
    }

    public final void stop() {
        this.owner.mode.pendingMode = 0;
    }
}
