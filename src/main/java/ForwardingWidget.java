public class ForwardingWidget extends SceneNode {
    public InputAdapter handler;

    public boolean dispatch(Element source, int pressedMask, int releasedMask) {
        return this.handler.dispatch(source, pressedMask, releasedMask);
    }

    public void onChange(int cursorLeft, int tickLength) {
        this.handler.onFrame(cursorLeft, tickLength);
    }

    public boolean handleInput(Element source, int event, int value) {
        return this.onTouch(source, event, value);
    }

    /** Passes the event to the handler, if set. */
    public boolean onTouch(Element source, int event, int value) {
        return this.handler != null && this.dispatch(source, event, value);
    }

    public void onTick(int total, int delta) {
        this.resize(total, delta);
    }

    /** The frame tick: the handler's part. */
    public void resize(int total, int delta) {
        this.onChange(total, delta);
    }

    /** Leaves the engine's timeline. */
    public final void finish() {
        this.leaveTimeline();
    }

    public final void removeSelf() {
        this.leaveTimeline();
    }

    /** The screen takes the keys. */
    public final void stop() {
        this.requestFocus();
    }

    /** Gives the keys back to the parent. */
    public final void dispose() {
        this.clearFocus();
    }
}
