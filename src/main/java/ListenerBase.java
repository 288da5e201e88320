/**
 * Base timeline listener with empty hooks; leaveTimeline removes it from the game's main timeline.
 */
public class ListenerBase {
    public void onTick(int time, int delta) {}

    public void animate(int track, boolean write, PositionedObject value) {}

    public final void leaveTimeline() {
        simcitydeluxe.game.main.timeline.removeChild(this);
    }

    public void readFields(ObjectGraphReader reader) {}
}
