public final class ResetState extends Tool {
    public final byte getActiveType() {
        return 0;
    }

    public final byte getType() {
        return 23;
    }

    public final byte getDefaultType() {
        return 0;
    }

    public final boolean canActivate() {
        return true;
    }

    public final boolean canDeactivate() {
        this.owner.mode.pendingMode = 0;
        return true;
    }

    public final void stop() {
        this.owner.mode.pendingMode = 0;
    }
}
