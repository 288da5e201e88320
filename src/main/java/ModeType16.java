/**
 * Event mode 16: the scenario is won (ResultMode, PlacementController) or mode 8 was backed out of; its popup is
 * BudgetPanel, with the text ids of the string bank: message 745, title 746.
 */
public final class ModeType16 extends Tool {
    public final byte getType() {
        return 16;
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
        return 746;
    }

    public final int getSize() {
        return -2144763841;
    }

    public final int getLayer() {
        return 745;
    }
}
