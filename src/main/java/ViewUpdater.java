/**
 * Relays clock callbacks to a funds display: game time deltas drive its progress bar, each tick
 * lays out the panel for the tick count and updates the view, and each period end shows the month
 * name at periods % 12.
 */
public final class ViewUpdater extends EmptyListener {

    private FundsDisplay view;

    public ViewUpdater(FundsDisplay view) {
        this.view = view;
    }

    public final void onGameTime(int delta) {
        view.panel.progressBar.onTick(0, delta);
    }

    public final void onTick() {
        FundsDisplay v = view;
        v.panel.layout(((GameMain) simcitydeluxe.game.main).state.cityStart.session.clock.ticks);
        v.update();
    }

    public final void onPeriodEnd() {
        // show the tile for the current month
        ViewPanel2 v = view.panel;
        v.monthText.setText(v.monthNames[((GameMain) simcitydeluxe.game.main).state.cityStart.session.clock.periods % 12]);
    }
}
