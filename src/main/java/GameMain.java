/**
 * The running game: the engine that the MIDlet's loop drives (a node on its own frame timeline), and the owner of
 * the game's state.
 */
public final class GameMain extends GameScene3 {
    /** The game's state: every subsystem the screens and the city reach */
    public GameContext state;
    /** Milliseconds since the game screen last saw a key */
    public int idleTime;
    /** Overlays opened over the screen shown (reset when a screen is shown) */
    public int overlayCount;
    /** Action waiting for the handler (cleared by Listener) */
    public int pendingAction;

    public GameMain() {
        this.state = new GameContext();
        this.counter.addChild(this);
        this.ready = true;
        // FIRE is OK
        this.mapKey(7, 5);
        // The start: the settings and progress saved in RMS, the busy tile, then the first screens
        this.state.saveData.slots[0].sync(0);
        this.state.saveData.read(0);
        this.state.saveData.read(1);
        // No language chosen yet: a locale LocaleResolver knows gives it (else -86 shows the language page)
        if (this.state.stats.count == 2) {
            ToolState.apply(LocaleResolver.getLocaleId());
        }
        this.state.access.engine = ImageCache.getEntry(131076);
        this.state.keyMap.handleCommand(-86);
    }

    /** Frame tick of the timeline. */
    public final void onResize(int total, int delta) {
        this.idleTime += delta;
    }

    /** Releases the key held down, so that what comes next does not see it repeat. */
    public final void release() {
        if (this.selected != 0) {
            this.pressKey(this.selected, true);
        }
    }

    /** Writes the settings block of the save (the exit, -72: from the main menu, which saved the city played). */
    public final void saveSettings() {
        this.state.saveData.write(0);
    }

    /**
     * Writes the city played to its save block (2), read back by Continue, the awards it earned with the progress
     * (block 1) and the settings, which hold the answer to the tips question asked before it (block 0); nothing while
     * none is loaded or one loads.
     */
    public final void saveCity() {
        if (this.state.cityStart.session != null && this.state.cityStart.stage == 5) {
            this.state.saveData.write(2);
            this.state.saveData.write(1);
            this.state.saveData.write(0);
        }
    }

    /**
     * The MIDlet is paused (the phone may end it next): the city is saved, then command -88 tells the page on top
     * (ZonePanel.cancel) and shows the pause page (-42).
     */
    public final void onPause() {
        this.saveCity();
        this.state.keyMap.handleCommand(-88);
    }
}
