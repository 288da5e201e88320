/**
 * Forwards both tick and period-end notifications to the wrapped HudController, so its stats
 * refresh on each.
 */
public final class DelegateWrapper extends EmptyListener {
    private HudController target;
    
    public DelegateWrapper(final HudController target) {
        this.target = target;
    }
    
    public final void onTick() {
        target.refreshStats();
    }
    
    public final void onPeriodEnd() {
        target.refreshStats();
    }
}
