public final class TimerAction extends InputAdapter {
    private MessageQueue owner;

    public TimerAction(MessageQueue owner) {
        this.owner = owner;
    }

    @Override
    public final void onTimerEnd(int i) {
        MessageQueue abstractStep = owner;
        abstractStep.advance();
        if (!abstractStep.pending.isEmpty())
            abstractStep.showSelection();
    }
}
