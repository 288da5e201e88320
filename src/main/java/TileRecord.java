public final class TileRecord extends PanelWidget
{
    public TileRecord(byte kind, int i, int j, int k, int l)
    {
        super(1, kind, i, j, k, l);
    }
}
