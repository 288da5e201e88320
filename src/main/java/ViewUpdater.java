public final class ViewUpdater extends EmptyListener {

    private FundsWatcher view;

    public ViewUpdater(FundsWatcher view) {
        this.view = view;
    }

    public final void onIndexChanged(int i) {
        view.view.progressBar.setProgress(0, i);
    }

    public final void onOpen() {
        FundsWatcher v = view;
        v.view.setDate(((GameMain) simcitydeluxe.game.main).state.terrain.simulation.schedule.date);
        v.refreshFunds();
    }

    public final void onClose() {
        // show the tile for the current month
        HeaderView v = view.view;
        v.cityNode.render(v.tileSet[((GameMain) simcitydeluxe.game.main).state.terrain.simulation.schedule.month % 12]);
    }
}
