public final class TurnTimer extends Command {

    public ChildGroup state;
    public int limit;

    private ForwardingWidget actor;


    public TurnTimer(ChildGroup state, int limit) {
        this.state = state;
        this.limit = limit;

        this.actor = new ForwardingWidget();
        this.actor.handler = this;
    }

    public final void start(int initialOffset) {
        ChildGroup state = this.state;

        // register the actor with the scene
        GameScene3 scene = simcitydeluxe.game.main;
        scene.timeline.addChild(this.actor);

        // default start value depends on the counting direction
        if (-1 == initialOffset) {
            initialOffset = !(state.scale < 0) ? 0 : this.limit;
        }

        if (state.total == 0) {
            state.total = initialOffset;
        }

        state.paused = false;

        state.onTick(0, 0);
    }

    public final void stop(int resetValue) {
        // reset timer state
        this.state.total = 0;
        this.state.paused = true;

        if (resetValue != -1) {
            this.state.total = resetValue;
        }

        this.actor.removeSelf();
    }


    public final boolean isRunning() {
        int total = this.state.total;
        return simcitydeluxe.game.main.timeline.containsChild(this.actor) && total > 0 && total < this.limit;
    }


    public final void onFrame(int total, int delta) {
        this.checkExpired(total, delta);
    }

    public final void checkExpired(int unused, int clock) {
        this.state.onTick(0, clock);
        if (-1 != this.limit) {
            // fire once the counter has run out in its direction
            if (!(state.scale < 0) || state.total > 0) {
                if (state.scale < 0 || state.total < this.limit) {
                    return;
                }
            }
            this.stop(-1);
            if (listeners.size != 0) {
                int index = 0;
                for (int count = listeners.size; index < count; ++index) {
                    ((InputAdapter) listeners.get(index)).onTimerEnd(priority);
                }
            }
        }
    }
}
