public final class ViewUpdater extends EmptyListener {

    private FundsDisplay view;

    public ViewUpdater(FundsDisplay view) {
        this.view = view;
    }

    public final void onGameTime(int i) {
        view.panel.progressBar.onTick(0, i);
    }

    public final void onTick() {
        FundsDisplay v = view;
        v.panel.layout(((GameMain) simcitydeluxe.game.main).state.cityStart.simulation.clock.ticks);
        v.refreshFunds();
    }

    public final void onPeriodEnd() {
        // show the tile for the current month
        ViewPanel2 v = view.panel;
        v.overlayLayer.setText(v.nameTable[((GameMain) simcitydeluxe.game.main).state.cityStart.simulation.clock.periods % 12]);
    }
}
