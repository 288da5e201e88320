public final class StateSetter extends Tool {

    public final byte getType() {
        return 22;
    }
    
    public final void stop() {
        byte cursorType = 0;
        final boolean forceDeleteTile = SharedHolder.getInstance().state.flags[0];
        if (forceDeleteTile
         && TurnState.current().phase
          == 24)
            cursorType = 23;
        owner.mode = cursorType;
    }
}
