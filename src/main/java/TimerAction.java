public final class TimerAction extends InputAdapter {
    private MessageQueue owner;

    public TimerAction(MessageQueue owner) {
        this.owner = owner;
    }

    @Override
    public final void onTick(int i) {
        MessageQueue abstractStep = owner;
        abstractStep.advance();
        if (!abstractStep.pending.isReady())
            abstractStep.showSelection();
    }
}
