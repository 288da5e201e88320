/**
 * A ZonePanel that lives for 3000 time units: it joins the timeline while time remains, and once
 * the frame deltas use that time up, it leaves and fires command -87.
 */
public class TimedEffect extends ZonePanel {
    private int timeLeft;

    public TimedEffect(int index, int resourceId) {
        super(index, resourceId);
        this.timeLeft = 3000;
        this.flags |= 1;
    }

    public void refreshButtons() {
        super.refreshButtons();
        if (this.timeLeft > 0) {
            simcitydeluxe.game.main.timeline.addChild(this.host);
        }
    }

    public final void onFrame(int time, int delta) {
        this.timeLeft -= delta;

        if (this.timeLeft <= 0) {
            this.host.leaveTimeline();
            this.onCommand(-87);
        }

    }

    public final boolean onKeyReleased(int value) {
        return super.onKeyReleased(value);
    }
}
