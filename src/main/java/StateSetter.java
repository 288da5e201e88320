/**
 * A tool of type 22. Its stop queues mode 23 when achievement 0 is unlocked and the turn stage is
 * 24, and mode 0 otherwise.
 */
public final class StateSetter extends Tool {

    public final byte getType() {
        return 22;
    }
    
    public final void stop() {
        byte nextMode = 0;
        final boolean tutorialDone = SharedHolder.getInstance().achievements.unlocked[0];
        if (tutorialDone
         && TurnState.getInstance().stage
          == 24)
            nextMode = 23;
        owner.mode.pendingMode = nextMode;
    }
}
