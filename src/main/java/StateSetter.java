public final class StateSetter extends Tool {

    public final byte getType() {
        return 22;
    }
    
    public final void stop() {
        byte cursorType = 0;
        final boolean forceDeleteTile = SharedHolder.getInstance().achievements.unlocked[0];
        if (forceDeleteTile
         && TurnState.getInstance().stage
          == 24)
            cursorType = 23;
        owner.mode.pendingMode = cursorType;
    }
}
