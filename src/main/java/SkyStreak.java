/** The type-13 crosser: the way it faces as it enters picks its frames. */
public final class SkyStreak extends ZoneBuilding
{
    public byte facing;

    public SkyStreak(byte facing)
    {
        super((byte) 13);
        this.facing = facing;
    }
}
