/**
 * Scene node that hands input and frame ticks to its InputAdapter: handleInput goes through
 * onTouch to dispatch, and onTick goes through onFrame to forwardFrame, so a subclass can override
 * any step. onTouch returns false while no handler is set.
 */
public class ForwardingWidget extends SceneNode {
    public InputAdapter handler;

    public boolean dispatch(Element source, int pressedMask, int releasedMask) {
        return this.handler.dispatch(source, pressedMask, releasedMask);
    }

    public void forwardFrame(int total, int delta) {
        this.handler.onFrame(total, delta);
    }

    public boolean handleInput(Element source, int event, int value) {
        return this.onTouch(source, event, value);
    }

    /** Passes the event to the handler, if set. */
    public boolean onTouch(Element source, int event, int value) {
        return this.handler != null && this.dispatch(source, event, value);
    }

    public void onTick(int total, int delta) {
        this.onFrame(total, delta);
    }

    /** The frame tick: the handler's part. */
    public void onFrame(int total, int delta) {
        this.forwardFrame(total, delta);
    }
}
