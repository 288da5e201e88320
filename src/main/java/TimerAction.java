/**
 * When a timer ends, closes the owner's message, then calls showMessage only while pending is not
 * empty.
 */
public final class TimerAction extends InputAdapter {
    private MessageQueue owner;

    public TimerAction(MessageQueue owner) {
        this.owner = owner;
    }

    @Override
    public final void onTimerEnd(int i) {
        this.owner.closeMessage();
        if (!this.owner.pending.isEmpty())
            this.owner.showMessage();
    }
}
