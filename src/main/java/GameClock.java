/**
 * The city's clock (Game.clock): the game screen drives it each frame (GameScreen.onChange): the listeners
 * (EmptyListeners) get the real time through advance, the game time (frame time x speed) through onIndexChanged;
 * every 2000 units of game time is a tick (onTick: the listeners' onOpen), every 10 ticks ends a period
 * (endPeriod: the listeners' onClose).
 */
public final class GameClock {
    /** Game speed: 0 stopped, 1..2 faster */
    public int speed = 1;
    /** Game time since the last tick */
    public int elapsed;
    /** Ticks in the current period */
    public int ticks;
    /** Periods run */
    public int periods;
    /** Set when a period ended: the next frame waits (the screen shows the busy tile) */
    public boolean pausePending;
    /** Set when a period ended and endPeriod has still to run */
    public boolean periodEnded;
    /** Set while an award is announced (MessageQueue.deliver) until its popup is closed (AdvisorTool.stop): no time runs */
    public boolean paused;
    public final ObjectList listeners = new ObjectList();
    /** = listeners (the names CityScreen and CityManager use) */
    public final ObjectList scene = listeners, pending = listeners;

    public static GameClock getInstance() {
        return Game.getInstance().clock;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** Passes the frame's real time to the listeners. */
    public final void advance(int delta) {
        for (int i = 0; i < this.listeners.size; i++) {
            ((EmptyListener) this.listeners.get(i)).onIndexSelected(delta);
        }
    }

    public final void onTick() {
        for (int i = 0; i < this.listeners.size; i++) {
            ((EmptyListener) this.listeners.get(i)).onOpen();
        }
    }

    public final void endPeriod() {
        for (int i = 0; i < this.listeners.size; i++) {
            ((EmptyListener) this.listeners.get(i)).onClose();
        }
    }

    /** Same as onTick (CityStartState's name). */
    public final void advance() { onTick(); }
    /** Same as endPeriod (CityStartState's name). */
    public final void update() { endPeriod(); }
}
