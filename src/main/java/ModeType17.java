/**
 * Event mode 17, which follows mode 9 (RoadTool); its popup is
 * BudgetPanel, with the text ids of the string bank: message 747, title 748.
 */
public final class ModeType17 extends Tool {
    public final byte getType() {
        return 17;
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
        return 748;
    }

    public final int getSize() {
        return -2144763841;
    }

    public final int getLayer() {
        return 747;
    }
}
