/**
 * The type-13 crosser: it keeps the way it faces as it enters (0 down, 2 up the map), which picks its frames.
 */
public final class SkyStreak extends ZoneBuilding
{
    public byte facing;

    public SkyStreak(byte facing)
    {
        super((byte) 13);
        this.facing = facing;
    }
}
