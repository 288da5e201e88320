/** A soft-key/timer slot of the ActionBar. */
public abstract class Command extends InputAdapter {
    public ObjectList listeners = new ObjectList();
    /**
     * Starts at -1 until a timer id is set.
     */
    public int timerId = -1;
}
