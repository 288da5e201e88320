/**
 * Sprite that moves around the position where it was placed: keyframes come from the loaded
 * archive, and each scroll call adds the interpolated offset to the saved base position.
 */
public final class ScrollingLayer extends SpecialSprite
{
    private short[] keyframes;
    private int[] savedPosition;
    private int elapsed;

    public ScrollingLayer(MovingUnit owner)
    {
        super(owner);

        this.savedPosition = new int[12];
        for (int i = 0; i < 12; ++i)
            this.savedPosition[i] = 0;

        // The random start between 0 and 800 puts separate instances at different points of the
        // keyframe track.
        this.elapsed = RandomUtil.randomInt(0, 800);
    }

    public final void loadFrames(ChannelState state)
    {
        super.loadFrames(state);

        this.keyframes = (short[])state.source.getObjectAt(17);
    }

    public final void placeOnTile()
    {
        super.placeOnTile();

        // Slots 4 and 5 hold the base position, so placeOnTile must run before scroll or offsets
        // are added to zero.
        this.savedPosition[4] = this.positionX;
        this.savedPosition[5] = this.positionY;
    }

    public final void scroll(boolean unused, int delta)
    {
        // While the game is inactive, the timer and position stay frozen.
        if (Game.getInstance().isActive())
        {
            this.elapsed += delta;

            SampleCodec.interpolateSample(this.elapsed, this.savedPosition, this.keyframes);
            // Slots 0 and 1, as left by interpolateSample, give the offset.
            this.positionX = this.savedPosition[0] + this.savedPosition[4];
            this.positionY = this.savedPosition[1] + this.savedPosition[5];
        }
    }
}
