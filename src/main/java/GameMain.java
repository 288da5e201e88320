/** The running game: the engine the MIDlet's loop drives, and the owner of the game's state. */
public final class GameMain extends GameScene3 {
    /** The game's state */
    public GameContext state;
    /** Milliseconds since the game screen last saw a key */
    public int idleTime;
    /** Overlays opened over the screen shown */
    public int overlayCount;
    /** Action waiting for the handler */
    public int pendingAction;

    public GameMain() {
        this.state = new GameContext();
        // Adding the engine to the timeline lets its onTick run on every frame.
        this.timeline.addChild(this);
        this.ready = true;
        this.mapKey(7, 5);
        // Slot 0 is synced and blocks 0 and 1 are read before the language check below.
        this.state.saveData.slots[0].sync(0);
        this.state.saveData.read(0);
        this.state.saveData.read(1);
        // chosenLanguage 2 takes the language from LocaleResolver.getLocaleId().
        if (this.state.locale.chosenLanguage == 2) {
            ToolState.setLanguage(LocaleResolver.getLocaleId());
        }
        // The busy indicator's image entry must be set before the first command runs.
        this.state.busyIndicator.record = ImageCache.getEntry(131076);
        this.state.commands.handleCommand(-86);
    }

    /** Frame tick of the timeline. */
    public final void onTick(int total, int delta) {
        // The int of milliseconds overflows after about 24.8 days without a reset.
        this.idleTime += delta;
    }

    /** Releases the key held down. */
    public final void release() {
        // heldKey 0 means no key is down, so nothing is released.
        if (this.heldKey != 0) {
            this.pressKey(this.heldKey, true);
        }
    }

    /** Writes the settings block of the save. */
    public final void saveSettings() {
        this.state.saveData.write(0);
    }

    /** Writes the city played, the progress and the settings to the save. */
    public final void saveCity() {
        // Nothing is written unless a city session exists and stage is 5.
        if (this.state.cityStart.session != null && this.state.cityStart.stage == 5) {
            // Blocks are written in the order 2, 1, 0.
            this.state.saveData.write(2);
            this.state.saveData.write(1);
            this.state.saveData.write(0);
        }
    }

    /** The MIDlet is paused: the city is saved and the pause page shown. */
    public final void onPause() {
        // The city is saved before the pause command runs.
        this.saveCity();
        this.state.commands.handleCommand(-88);
    }
}
