public abstract class StateHandler extends ForwardingWidget
{   

    public abstract void read(ObjectGraphReader graph, int i);

    public abstract void onEnter();
    
    public abstract void onExit();

    public abstract void setTimer(int i);

    public final void setPosition(int i)
    {
        this.setTimer(i);
    }

    public StateHandler()
    {
    }
}
