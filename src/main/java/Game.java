/** The running city's session: its money, clock, event modes, disasters and walkers. */
public final class Game {
    public Budget budget = new Budget();
    public final GameClock clock = new GameClock();
    public final PlacementController placement = new PlacementController();
    public ModeController mode = new ModeController();
    public final UnitManager units = new UnitManager();
    /** The news ticker's topic history */
    public TileMapper tileMapper = new TileMapper();
    /** The tutorial step waiting for its zones to finish building */
    public TurnState waitingStep;
    /** Set once the population has reached 3000 */
    public boolean milestone;
    /** The game screen's HUD while it shows this city */
    public HudController hud;

    public static Game getInstance() {
        // Valid only while the engine is a GameMain; session may be null, as saveCity tests.
        return ((GameMain) simcitydeluxe.game.main).state.cityStart.session;
    }

    private byte type() {
        return this.mode.currentMode.getType();
    }

    /** True while the city runs */
    public final boolean isActive() {
        // All four checks must pass: no popup, no option dialog, a mode that is not locked, and a
        // clock not held by an award.
        return !isPaused() && !isOptions() && !this.mode.currentMode.isLocked() && !this.clock.paused;
    }

    /** True while an event mode shows its popup menu */
    public final boolean isPaused() {
        byte t = type();
        // && binds before ||, so the paused types are 1..14, 16, 17 and 24 and up; 0, 15 and
        // 18..23 are not paused.
        return t != 0 && t != 15 && t < 18 || t >= 24;
    }

    /** True while an option dialog is up */
    public final boolean isOptions() {
        byte t = type();
        return t == 19 || t == 20 || t == 21 || t == 23;
    }

    /** True for the tutorial's opening mode */
    public final boolean isStart() {
        return type() == 22;
    }

    /** True while an event mode takes the player's input and waits for an action to end it */
    public final boolean isWaiting() {
        // Type 15 always waits; type 0 never waits, even when its mode can activate.
        return type() == 15 || type() != 0 && this.mode.currentMode.canActivate();
    }

    /** True when the player can act on the city */
    public final boolean isInteractive() {
        // canActivate alone is enough here, even in type 0.
        return isActive() || this.mode.currentMode.canActivate();
    }

    public final void removeListener(EmptyListener listener) {
        this.clock.listeners.removeElement(listener);
    }

    /** A zone block has finished building */
    public final void completeBuilding(Building building) {
        // waitingStep is null when no tutorial step is waiting.
        if (this.waitingStep != null) {
            this.waitingStep.onBuildingCompleted();
        }
        ((GameMain) simcitydeluxe.game.main).state.cityStart.dirty = true;
    }
}
