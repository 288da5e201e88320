/** The 12-month bar graph of the budget panel. */
public final class BarChart extends Element {
    public ChannelState source;
    public SpriteSheet sliderTile;
    public byte type;
    public boolean wrap;
    /** The value a full bar (80 px) stands for. */
    public int value;
    public short[] barHeight = new short[12];
    public short[] barY = new short[12];
    public short[] barBottom = new short[12];

    public final void draw(Graphics2 g) {
        SpriteSheet bars = this.sliderTile;
        short w = (short) (this.wrap ? 4 : 7);
        for (int i = 0; i < 12; i++) {
            short left = (short) (this.x + i * 9 + 1);
            bars.drawFrame(0, g, left, (short) (this.y + this.barY[i]), w, this.barHeight[i], (short) 255, true, true);
            if (this.wrap) {
                bars.drawFrame(1, g, (short) (left + w), (short) (this.y + this.barBottom[i]), w, (short) (82 - this.barBottom[i]), (short) 255, true, true);
            }
        }
    }
}
