/**
 * Counts a timeline from a start value toward a limit, up or down depending on the sign of its
 * scale, and tells listeners when it runs out. start adds a forwarding actor to the main scene's
 * timeline, and stop removes it.
 */
public final class TurnTimer extends Command {

    public ChildGroup timeline;
    public int limit;

    private ForwardingWidget actor;


    public TurnTimer(ChildGroup timeline, int limit) {
        this.timeline = timeline;
        this.limit = limit;

        this.actor = new ForwardingWidget();
        this.actor.handler = this;
    }

    public final void start(int initialOffset) {
        ChildGroup timeline = this.timeline;

        // register the actor with the scene
        GameScene3 scene = simcitydeluxe.game.main;
        scene.timeline.addChild(this.actor);

        // default start value depends on the counting direction
        if (-1 == initialOffset) {
            // Counting up starts at 0; counting down starts at the limit.
            initialOffset = !(timeline.scale < 0) ? 0 : this.limit;
        }

        // A total that is not zero is kept, so a stopped timer resumes where it was.
        if (timeline.total == 0) {
            timeline.total = initialOffset;
        }

        timeline.paused = false;

        timeline.onTick(0, 0);
    }

    public final void stop(int resetValue) {
        // reset timer state
        this.timeline.total = 0;
        this.timeline.paused = true;

        if (resetValue != -1) {
            this.timeline.total = resetValue;
        }

        this.actor.leaveTimeline();
    }


    public final boolean isRunning() {
        int total = this.timeline.total;
        // Running means the actor is on the scene timeline and the total lies strictly between 0
        // and the limit.
        return simcitydeluxe.game.main.timeline.containsChild(this.actor) && total > 0 && total < this.limit;
    }


    public final void onFrame(int total, int delta) {
        this.checkExpired(total, delta);
    }

    public final void checkExpired(int unused, int delta) {
        this.timeline.onTick(0, delta);
        // A limit of -1 never expires. Example: scale 1 and limit 100 return while the total is
        // below 100; at 100 the timer stops.
        if (-1 != this.limit) {
            // fire once the counter has run out in its direction
            if (!(timeline.scale < 0) || timeline.total > 0) {
                if (timeline.scale < 0 || timeline.total < this.limit) {
                    return;
                }
            }
            // stop resets the total to 0 before the listeners are called.
            this.stop(-1);
            if (listeners.size != 0) {
                int index = 0;
                for (int count = listeners.size; index < count; ++index) {
                    ((InputAdapter) listeners.get(index)).onTimerEnd(timerId);
                }
            }
        }
    }
}
