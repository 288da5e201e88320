/**
 * Keeps a panel's funds text in step with the budget by showing funds minus pending cost. It
 * unlocks achievement 6 once that amount reaches 1000000.
 */
public final class FundsDisplay extends InputAdapter
{
    private int lastFunds;
    public ViewPanel2 panel;
    public ViewUpdater listener;
    
    public FundsDisplay(final ViewPanel2 panel) {
        // Starting at -1 makes the first update redraw the text, unless the available funds are
        // exactly -1.
        this.lastFunds = -1;
        this.listener = new ViewUpdater(this);
        (this.panel = panel).handler = this;
    }

    public final void update() {
        final Budget budget = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.budget;
        final int funds = budget.funds - budget.pendingCost;
        // The text is rebuilt and the achievement checked only when the amount changes since the
        // last update.
        if (funds != this.lastFunds) {
            this.panel.fundsText.setText(NetworkPlanner.formatMoney(funds, true));
            this.lastFunds = funds;
            if (funds >= 1000000) {
                SharedHolder.getInstance().achievements.unlock(6);
            }
        }
    }
}
