/**
 * The running game: the engine that the MIDlet's loop drives, and the owner of the game's state.
 */
public final class GameMain extends GameScene3 {
    /** The game's state: every subsystem the screens and the city reach */
    public GameContext state;

    public GameMain() {
        this.state = new GameContext();
    }
}
