/** Binds the news ticker row to a screen: the row hands its ticks here. */
public final class MenuHolder extends InputAdapter {
    public TileRackUpdater menu;

    public MenuHolder(TileRackUpdater menu) {
        this.menu = menu;
        menu.handler = this;
    }

    public final void onFrame(int time, int delta) {
        this.menu.advance(time, delta);
    }
}
