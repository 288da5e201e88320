/**
 * Keeps a build cursor aligned with buildings. It starts at the city-start cursor's position and
 * snaps at once. Releasing a key arms a 250 countdown, unless heldDirection is 5. Each update
 * subtracts dt from that countdown. When the countdown runs out and a snap succeeds, update
 * returns true without running the base update. A snap only happens onto an unfinished, unzoned
 * building under the cursor. It moves the cursor back by half the building's size and then calls
 * refreshTarget. For example, a size-3 building at (10, 10) puts the cursor at (9, 9).
 */
public final class BuildingCursor extends BuildTool {
    
    private int remaining;
    
    public BuildingCursor() {
        super(TileMap.getCurrent());
        GameContext state = ((GameMain) simcitydeluxe.game.main).state;
        BuildTool cursor = state.cityStart.getCursor();
        this.cursorX = cursor.getX();
        this.cursorY = cursor.getY();
        this.snapToBuilding();
    }
    
    public final boolean update(final int dt) {
        if (this.remaining > 0) {
            this.remaining -= dt;
            if (this.remaining <= 0 && this.snapToBuilding())
                return true;
        }
        return super.update(dt);
    }

    public final void releaseKey() {
        if (this.heldDirection == 5)
            return;
        this.remaining = 250;
        super.releaseKey();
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

    public final boolean isFree() {
        return true;
    }

    public final int getDelay() {
        return 25;
    }

    // Moves the cursor onto the building below it, if there is a suitable one
    private boolean snapToBuilding() {
        CityManager manager = CityManager.getInstance();
        CityBuilding building = null;
        if (manager.isBuildingAt(this.cursorX, this.cursorY)) {
            building = (CityBuilding) (manager.findEntityAt(this.cursorX, this.cursorY));
            if (building.isFinished())
                building = null;
        }
        if (building == null || building.isZoned())
            return false;
        final int offset = building.getSize() / 2;
        this.cursorX = building.x - offset;
        this.cursorY = building.y - offset;
        this.refreshTarget();
        return true;
    }

}
