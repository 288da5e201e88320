public class ListenerBase {
    public void onResize(int width, int height) {}

    public void onEvent(int eventType, boolean pressed, PositionedObject obj) {}

    public final void register() {
        simcitydeluxe.game.main.counter.removeChild(this);
    }

    public void onAttach(ObjectGraphReader reader) {}
}
