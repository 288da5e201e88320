public final class PlaceTool extends Tool {
    public final byte getActiveType() {
        return 0;
    }

    public final byte getType() {
        return 1;
    }

    public final byte getDefaultType() {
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

    public final int getCursor() {
        return -2144894915;
    }

    public final int getHoverCursor() {
        return 13;
    }

    public final int getSize() {
        return -2144894915;
    }

    public final int getLayer() {
        return 13;
    }

}
