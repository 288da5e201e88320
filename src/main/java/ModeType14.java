/**
 * Event mode 14, which follows mode 12 (ModeState); its popup is ListMenu (string bank: message 743, title 744).
 */
public final class ModeType14 extends Tool {
    public final byte getType() {
        return 14;
    }

    public final byte getDefaultType() {
        return 0;
    }

    public final void stop() {
        this.owner.mode.pendingMode = 0;
    }

    public final int getCursor() {
        return -2144763841;
    }

    public final int getHoverCursor() {
        return 744;
    }

    public final int getSize() {
        return -2144763841;
    }

    public final int getLayer() {
        return 743;
    }
}
