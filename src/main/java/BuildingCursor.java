public final class BuildingCursor extends BuildTool {
    
    private int remaining;
    
    public BuildingCursor() {
        super(TileMap.getCurrent());
        GameContext state = ((GameMain) simcitydeluxe.game.main).state;
        BuildTool budget = state.cityStart.getCursor();
        this.cursorX = budget.getX();
        this.cursorY = budget.getY();
        this.isAutoMode();
    }
    
    public final boolean tickDurability(final int arg) {
        if (this.remaining > 0) {
            this.remaining -= arg;
            if (this.remaining <= 0 && this.isAutoMode())
                return true;
        }
        return super.tickDurability(arg);
    }

    public final void clearToolState() {
        if (this.toolState == 5)
            return;
        this.remaining = 250;
        super.clearToolState();
    }

    public final boolean isBusy() {
        return true;
    }

    public final int getX()
    {
        return this.cursorX;
    }
    
    public final int getY()
    {
        return this.cursorY;
    }

    public final boolean isModeOne() {
        return true;
    }

    public final int getDelay() {
        return 25;
    }

    // Moves the cursor onto the building below it, if there is a suitable one
    private boolean isAutoMode() {
        CityManager manager = CityManager.getInstance();
        CityBuilding before = null;
        if (manager.isBuildingAt(this.cursorX, this.cursorY)) {
            before = (CityBuilding) (manager.findEntityAt(this.cursorX, this.cursorY));
            if (before.isFinished())
                before = null;
        }
        if (before == null || before.isZoned())
            return false;
        final int offset = before.getSize() / 2;
        this.cursorX = before.x - offset;
        this.cursorY = before.y - offset;
        this.refreshTarget();
        return true;
    }

}
