/**
 * A soft-key/timer slot of the ActionBar (TurnTimer is the one kind): the InputAdapters bound to it get
 * onTick(priority) when it fires: priority is the listener's own id of the slot (-1 = unbound).
 */
public abstract class Command extends InputAdapter {
    public ObjectList listeners = new ObjectList();
    public int priority = -1;
}
