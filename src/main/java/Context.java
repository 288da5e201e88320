import java.util.Vector;

/**
 * The application context held by the MIDlet (simcitydeluxe.game): the running engine, the
 * object-graph readers waiting to finish, the audio manager and the random seed.
 */
public final class Context {
    /** The running engine (a GameMain) */
    public GameScene3 main;
    /** Readers of resource records still loading; the main loop finishes one a frame */
    public Vector objects = new Vector();
    /** The audio manager singleton */
    public AudioManager audioManager;
    /** Seed of the game's random sequence */
    public int seed = (int) System.currentTimeMillis();
    /** Placeholder shown while the game is paused */
    public PlaceholderStub loadingScreen;
}
