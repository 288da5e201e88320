/**
 * PanelWidget with its first constructor argument fixed at 1, passing the density level and bounds
 * through.
 */
public final class TileRecord extends PanelWidget
{
    public TileRecord(byte densityLevel, int x, int y, int width, int height)
    {
        super(1, densityLevel, x, y, width, height);
    }
}
