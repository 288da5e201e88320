import java.util.Vector;

/** The application context held by the MIDlet. */
public final class Context {
    /** The running engine */
    public GameScene3 main;
    /** Readers of resource records still loading */
    public Vector pendingReaders = new Vector();
    public AudioManager audioManager;
    /**
     * The clock's milliseconds are cut to their low 32 bits, so the seed differs from run to run.
     */
    public int seed = (int) System.currentTimeMillis();
    /** Placeholder shown while the game is paused */
    public PlaceholderStub loadingScreen;
}
