public class ForwardingWidget extends SceneNode {
    public InputAdapter handler;

    public boolean handleInput(Element source, int pressedMask, int releasedMask) {
        return this.handler.dispatch(source, pressedMask, releasedMask);
    }

    public void onResize(int cursorLeft, int tickLength) {
        this.handler.onChange(cursorLeft, tickLength);
    }
}
