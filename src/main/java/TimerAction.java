public final class TimerAction extends InputAdapter {
    private StepController owner;

    public TimerAction(StepController owner) {
        this.owner = owner;
    }

    @Override
    public final void onTick(int i) {
        StepController abstractStep = owner;
        abstractStep.advance();
        if (!abstractStep.pending.isReady())
            abstractStep.showSelection();
    }
}
