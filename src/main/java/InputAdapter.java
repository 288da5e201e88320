/**
 * Default input handler: consumes no event and ignores frames and timers.
 */
public class InputAdapter {
    public boolean dispatch(Element e, int action, int state) {
        return false;
    }

    public void onFrame(int time, int delta) {}

    public void onTimerEnd(int timerId) {}
}
