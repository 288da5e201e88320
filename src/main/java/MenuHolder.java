/** Binds the news ticker row to a screen: the row hands its ticks here. */
public final class MenuHolder extends InputAdapter {
    public TileRackUpdater ticker;

    public MenuHolder(TileRackUpdater ticker) {
        this.ticker = ticker;
        // Registers itself as the ticker's handler, so the row's frames come back through onFrame.
        ticker.handler = this;
    }

    public final void onFrame(int time, int delta) {
        this.ticker.advance(time, delta);
    }
}
