public final class TimerAction extends InputAdapter {
    private MessageQueue owner;

    public TimerAction(MessageQueue owner) {
        this.owner = owner;
    }

    @Override
    public final void onTick(int i) {
        MessageQueue abstractStep = owner;
        abstractStep.closeMessage();
        if (!abstractStep.pending.isEmpty())
            abstractStep.showMessage();
    }
}
