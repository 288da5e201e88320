/**
 * Tool of type 9; switches the owner's mode state back to 17 when stopped.
 */
public final class RoadTool extends Tool
{
    public RoadTool()
    {
    }

    public final byte getType()
    {
        return 9;
    }

    public final void stop()
    {
        this.owner.mode.pendingMode = 17;
    }
}
