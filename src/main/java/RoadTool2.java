/**
 * A tool of type 13 whose next type is 0. Stopping it sets the owner's pending mode to 0. Its
 * title and message share one resource but use different ids.
 */
public final class RoadTool2
        extends Tool {

    public final byte getType() {
        return 13;
    }

    public final byte getNextType() {
        return 0;
    }

    public final void stop() {
        owner.mode.pendingMode = 0;
    }

    public final int getTitleResource() {
        return -2144763841;
    }

    public final int getTitleId() {
        return 575;
    }

    public final int getMessageResource() {
        return -2144763841;
    }

    public final int getMessageId() {
        return 574;
    }


}
