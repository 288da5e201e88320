/** The city's clock: ticks of game time, ten to a period. */
public final class GameClock {
    /** Game speed: 0 stopped, 1..2 faster */
    public int speed = 1;
    /** Game time since the last tick */
    public int elapsed;
    /** Ticks in the current period */
    public int ticks;
    /** Periods run */
    public int periods;
    /** Set when a period ended: the next frame waits */
    public boolean pausePending;
    /** Set when a period ended and endPeriod has still to run */
    public boolean periodEnded;
    /** Set while an award is announced: no time runs */
    public boolean paused;
    public final ObjectList listeners = new ObjectList();

    public static GameClock getInstance() {
        return Game.getInstance().clock;
    }

    public final void setPaused(boolean paused) {
        // Only announcements set this; speed is left as it is.
        this.paused = paused;
    }

    /** Passes the frame's real time to the listeners. */
    public final void advance(int delta) {
        // Listeners are called in list order; delta is passed on as it is, without applying speed.
        for (int i = 0; i < this.listeners.size; i++) {
            ((EmptyListener) this.listeners.get(i)).onFrame(delta);
        }
    }

    public final void onTick() {
        for (int i = 0; i < this.listeners.size; i++) {
            ((EmptyListener) this.listeners.get(i)).onTick();
        }
    }

    public final void endPeriod() {
        for (int i = 0; i < this.listeners.size; i++) {
            ((EmptyListener) this.listeners.get(i)).onPeriodEnd();
        }
    }
}
