/** The map cursor and the tool it applies. */
public class BuildTool {
    public TileMap map;
    public int cursorX;
    public int cursorY;
    /** The direction held (0..3), 5 when none */
    public int heldDirection = 5;
    /** Milliseconds to the next repeated step */
    private int repeat;
    /** The building under the cursor */
    public Entity target;
    /** Where commit() moves the cursor */
    public int targetX;
    public int targetY;
    public int mode = 1;
    /** 5 when the cursor shows the service overlay */
    public int toolType = 1;
    /** The cursor's look: 3 over a building, 5 with a tool, 4 otherwise */
    public int state = 4;

    public BuildTool(TileMap map) {
        this.map = map;
        // The cursor starts at tile 126, 84, with the target position on the same tile.
        this.cursorX = this.targetX = 126;
        this.cursorY = this.targetY = 84;
    }

    public static BuildTool current() {
        return TileMap.getCurrent().cursor;
    }

    /** The map direction of an arrow key 1..4 */
    public static byte directionFor(int key) {
        // Keys 1, 2, 3 and 4 give directions 2, 0, 3 and 1. Any other key also gives 1.
        return (byte) (key == 1 ? 2 : key == 2 ? 0 : key == 3 ? 3 : 1);
    }

    /** True when the building type chosen to place has a placement rule */
    public static boolean canUseTool() {
        return TerrainData.current().readValue((byte) ((GameMain) simcitydeluxe.game.main).state.cityStart.ui.zoneTypes[0], 18, false, false) == 1;
    }

    /** The tile the tool applies to: the bottom corner of its footprint */
    public int getX() {
        // A 3-tile footprint puts the tool tile at cursor + 1 on each axis. A 1-tile tool uses the
        // cursor tile itself.
        return this.cursorX + getSize() / 2;
    }

    public int getY() {
        return this.cursorY + getSize() / 2;
    }

    /** Footprint of the tool in tiles */
    public final int getSize() {
        return isBuildingTool() ? TerrainData.current().getSize((byte) ((GameMain) simcitydeluxe.game.main).state.cityStart.ui.zoneTypes[0]) : 1;
    }

    /** Starts holding a direction: one step now, repeated by tickDurability */
    public final boolean move(byte direction) {
        this.heldDirection = direction;
        // The first repeat waits 250 ms, longer than the getDelay wait (100 ms here) between later
        // steps.
        this.repeat = 250;
        return step(direction);
    }

    /** The held key was released */
    public void releaseKey() {
        this.heldDirection = 5;
    }

    /** Advances the key repeat by dt ms; true when the cursor moved */
    public boolean update(int dt) {
        if (this.heldDirection == 5) {
            return false;
        }
        this.repeat -= dt;
        if (this.repeat > 0) {
            return false;
        }
        // Adding the delay keeps the overshoot: with repeat at -20, the next step comes 80 ms
        // later.
        this.repeat += getDelay();
        return step((byte) this.heldDirection);
    }

    /** True while a direction key is held */
    public final boolean isMoving() {
        return this.heldDirection != 5;
    }

    public int getDelay() {
        return 100;
    }

    private boolean step(byte direction) {
        int next = MovingUnit.nextCell(direction, this.cursorX, this.cursorY);
        // nextCell packs x into the high 16 bits and y into the low 16. The short cast keeps y's
        // sign.
        int x = next >> 16;
        int y = (short) next;
        // A step off the city area leaves the cursor in place and reports no move.
        if (!NetworkPlanner.isInBounds(x, y)) {
            return false;
        }
        moveTo(x, y);
        return true;
    }

    public final void moveTo(int x, int y) {
        // Moving also sets the target position to the new cursor tile, discarding any other
        // pending one.
        this.cursorX = this.targetX = x;
        this.cursorY = this.targetY = y;
        // While busy, the current target is kept. isBusy is false here, so only a subclass can
        // hold it.
        if (!isBusy()) {
            refreshTarget();
        }
    }

    /** Moves the cursor to targetX, targetY */
    public final void commit() {
        moveTo(this.targetX, this.targetY);
    }

    /** Takes the building under the tool as its target */
    public final void refreshTarget() {
        Entity e = CityManager.getInstance().findEntityAt(getX(), getY());
        // Only a building counts as a target; any other entity clears it.
        this.target = e != null && e.isBuilding() ? e : null;
    }

    /** Applies a new mode: the target and the cursor's look follow it */
    public final void applyMode() {
        refreshTarget();
        ((GameMain) simcitydeluxe.game.main).state.cityStart.updateTaskFlag();
    }

    /** True where the tool can be applied at the cursor */
    public final boolean canApply() {
        CityStartState city = ((GameMain) simcitydeluxe.game.main).state.cityStart;
        if (isBuildingTool()) {
            return city.canPlaceAt(getX(), getY(), getSize());
        }
        // With any tool other than a building or road, this is always true.
        return !isRoadTool() || city.city.roads.canPlaceRoad(getX(), getY());
    }

    /** True when the footprint lies in the city area */
    public final boolean isInToolRange() {
        // Both corners of the footprint are checked. Example: size 3 with the cursor at 10, 10
        // checks 11, 11 and 9, 9.
        return NetworkPlanner.isInBounds(getX(), getY()) && NetworkPlanner.isInBounds(getX() - getSize() + 1, getY() - getSize() + 1);
    }

    /** True while a disaster sequence holds the view */
    public final boolean isLocked() {
        return Game.getInstance().placement.isTaskBlocking();
    }

    public final boolean hasTarget() {
        return this.target != null;
    }

    /** True when the target is shown: selecting or inspecting */
    public final boolean hasValidTarget() {
        // In other modes the target may still be set but does not count.
        return this.target != null && (this.mode == 1 || this.mode == 7);
    }

    /** True when the cursor is not drawn */
    public final boolean isCursorHidden() {
        return this.mode == 2;
    }

    public final boolean isActive() {
        return this.mode > 2;
    }

    public final boolean isBlinking() {
        return this.state == 5;
    }

    public final boolean isAnimating() {
        return this.state == 3;
    }

    public boolean isBusy() {
        return false;
    }

    public boolean isFree() {
        return this.mode == 1;
    }

    public final boolean isModeFourOrSix() {
        return this.mode == 4 || this.mode == 6;
    }

    public final boolean isPlacing() {
        return this.mode == 4 || this.mode == 5;
    }

    /** Bulldozing */
    public final boolean isBulldozing() {
        return this.mode == 6;
    }

    public final boolean isInspecting() {
        return this.mode == 7;
    }

    /** Placing a building */
    public final boolean isBuildingTool() {
        return this.mode == 8;
    }

    /** Laying roads */
    public final boolean isRoadTool() {
        return this.mode == 9;
    }

    /** Zoning */
    public final boolean isZoneTool() {
        return this.mode == 10;
    }

    /** True with a building, road or zone tool */
    public final boolean hasPlacementTool() {
        // Every mode from 8 up counts, which covers the building, road and zone tools.
        return this.mode >= 8;
    }
    /** Zoning: the zone tool or its drag */
    public final boolean isPainting() { return this.mode == 10 || this.mode == 4; }

    /** Line-break class of a character: 16 line feed, 8 space, 4 break after, 2 break before */
    public static int getCharCategory(short ch) {
        if (ch == 10) {
            return 16;
        }
        if (ch == 32) {
            return 8;
        }
        if (ch == 45) {
            return 4;
        }
        // Letters and digits give 2. Every other character gives 0 and allows no break.
        return Character.isLetterOrDigit((char) ch) ? 2 : 0;
    }

    /**
     * Categories are bit values, so a single AND tests one class.
     */
    public static boolean hasFlag(int category, int flag) {
        return (category & flag) != 0;
    }
}
