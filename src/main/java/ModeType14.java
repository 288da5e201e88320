/**
 * Event mode 14, the last popup of a won scenario (month step 5, then 12 ModeState, then this); its popup is ListMenu
 * (InfoPanel2: record 56's heading 'In the news' and the month's stories; it does not read the string bank's 743/744
 * named here, which the bank gives the same heading). OK goes on to mode 15 (ResultMode), which records the win.
 */
public final class ModeType14 extends Tool {
    public final byte getType() {
        return 14;
    }

    public final byte getDefaultType() {
        return 15;
    }

    public final void stop() {
        this.owner.mode.pendingMode = 15;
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
