public final class FundsDisplay extends UpdateListener
{
    private int lastFunds;
    public TextPanel panel;
    public FundsListener listener;
    
    public FundsDisplay(final TextPanel panel) {
        this.lastFunds = -1;
        this.listener = new FundsListener(this);
        (this.panel = panel).owner = this;
    }
    
    public final void update() {
        final Budget budget = ((GameMain) simcitydeluxe.game.main).state.world.roads.budget;
        final int funds = budget.limit - budget.spent;
        if (funds != this.lastFunds) {
            this.panel.text.setText(TextUtil.formatNumber(funds, true));
            this.lastFunds = funds;
            if (funds >= 1000000) {
                Career.get().advisor.trigger(6);
            }
        }
    }
}
