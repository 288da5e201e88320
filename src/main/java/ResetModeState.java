public final class ResetModeState extends Tool {

    public final byte getActiveType() {
        return 0;
    }

    public final byte getType() {
        return 25;
    }

    public final byte getDefaultType() {
        return 0;
    }
    
    public final void stop() {
        owner.mode.pendingMode = 0;
    }

    public final int getCursor() {
        return -2144763841;
    }

    public final int getHoverCursor() {
        return 650;
    }

    public final int getSize() {
        return -2144763841;
    }

    public final int getLayer() {
        return 649;
    }
}
