public class ForwardingWidget extends SceneNode {
    public InputAdapter handler;

    public boolean dispatch(Element source, int pressedMask, int releasedMask) {
        return this.handler.dispatch(source, pressedMask, releasedMask);
    }

    public void onChange(int cursorLeft, int tickLength) {
        this.handler.onChange(cursorLeft, tickLength);
    }

    /** The event hook of Element and the frame tick of ListenerBase reach dispatch and resize, the names used here. */
    public boolean handleInput(Element source, int event, int value) {
        return this.onTouch(source, event, value);
    }

    /**
     * The event hook under the name ListLayoutBase overrides it by: passes the event to the handler. Before its screen sets
     * the handler (a widget sizes itself as it is made), the event goes on to the parents.
     */
    public boolean onTouch(Element source, int event, int value) {
        return this.handler != null && this.dispatch(source, event, value);
    }

    public void onResize(int total, int delta) {
        this.resize(total, delta);
    }

    /** The frame tick under the name ScreenPanel and its screens override (onChange: the handler's part). */
    public void resize(int total, int delta) {
        this.onChange(total, delta);
    }

    /** Leaves the engine's timeline (ListenerBase.register; the names other files use). */
    public final void finish() {
        this.register();
    }

    public final void removeSelf() {
        this.register();
    }

    /** The screen takes the keys (requestFocus; ZonePanel's name). */
    public final void stop() {
        this.requestFocus();
    }

    /** Gives the keys back to the parent (clearFocus; ZonePanel's name). */
    public final void dispose() {
        this.clearFocus();
    }
}
