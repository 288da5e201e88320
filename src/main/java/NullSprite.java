/**
 * Tool reporting type 24 with saved and next type 0; stop clears the owner's pending mode.
 */
public final class NullSprite extends Tool
{
    public final byte getSavedType()
    {
        return 0;
    }

    public final byte getType()
    {
        return 24;
    }

    public final byte getNextType()
    {
        return 0;
    }

    public final void stop()
    {
        this.owner.mode.pendingMode = 0;
    }

}
