/**
 * A soft-key/timer slot of the ActionBar (TurnTimer is the one kind): the InputAdapters bound to it get
 * onTick(commandId) when it fires; priority orders the binding (-1 = unbound).
 */
public abstract class Command extends InputAdapter {
    public ObjectList listeners = new ObjectList();
    public int priority = -1;
    public int commandId;
}
