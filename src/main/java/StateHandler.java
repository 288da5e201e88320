/**
 * Abstract widget contract: subclasses read state from an object graph, react to entering and
 * exiting, and accept an int value.
 */
public abstract class StateHandler extends ForwardingWidget
{   

    public abstract void read(ObjectGraphReader graph, int i);

    public abstract void onEnter();
    
    public abstract void onExit();

    public abstract void setValue(int value);

    public StateHandler()
    {
    }
}
