public class TimedEffect extends ZonePanel {
    private int timeLeft;

    public TimedEffect(int x, int y) {
        super(x, y);
        this.timeLeft = 3000;
        this.flags |= 1;
    }

    public void refreshButtons() {
        super.refreshButtons();
        if (this.timeLeft > 0) {
            simcitydeluxe.game.main.timeline.addChild(this.host);
        }
    }

    public final void onFrame(int x, int y) {
        this.timeLeft -= y;

        if (this.timeLeft <= 0) {
            this.host.finish();
            this.onCommand(-87);
        }

    }

    public final boolean onKeyReleased(int value) {
        return super.onKeyReleased(value);
    }
}
