/** The 12-month bar graph of the budget panel. */
public final class BarChart extends Element {
    public ChannelState archive;
    public SpriteSheet barSheet;
    public byte type;
    public boolean showSecond;
    /** The value a full bar (80 px) stands for. */
    public int maxValue;
    public short[] barHeight = new short[12];
    public short[] barY = new short[12];
    public short[] secondBarY = new short[12];

    public final void draw(Graphics2 g) {
        SpriteSheet bars = this.barSheet;
        // Two bars share each month's 9 px slot at 4 px each; a single bar is 7 px wide.
        short w = (short) (this.showSecond ? 4 : 7);
        for (int i = 0; i < 12; i++) {
            // Month i starts 9·i+1 px right of the chart's x, so month 3 starts at x+28.
            short left = (short) (this.x + i * 9 + 1);
            bars.drawFrame(0, g, left, (short) (this.y + this.barY[i]), w, this.barHeight[i], (short) 255, true, true);
            if (this.showSecond) {
                // The second bar sits just right of the first and always ends 82 px below y, its
                // height being 82 minus its top offset.
                bars.drawFrame(1, g, (short) (left + w), (short) (this.y + this.secondBarY[i]), w, (short) (82 - this.secondBarY[i]), (short) 255, true, true);
            }
        }
    }
}
