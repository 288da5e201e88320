public final class RoadTool2
        extends Tool {

    public final byte getType() {
        return 13;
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
        return 575;
    }

    public final int getSize() {
        return -2144763841;
    }

    public final int getLayer() {
        return 574;
    }


}
