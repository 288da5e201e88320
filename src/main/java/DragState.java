/**
 * Drag helper for continuous road dragging while the pointer button is held.
 */
public final class DragState {
    /** Reference back to the road builder that owns this drag helper. */
    public RoadBuilder owner;
    /** Money budget that collects the accumulated road cost. */
    public Budget budget;
    /** Tile map used for road placement and rollback. */
    public TileMap terrain;
    /** Current drag position in map cells. */
    public int lastX = -1;
    public int lastY = -1;
    /** Previous drag position in map cells. */
    public int prevX = -1;
    public int prevY = -1;
    /** Cell state used for road placement requests. */
    private CellState pending;
    /** True while a drag is active. */
    public boolean active;
    /** True while the current drag can continue placing road tiles. */
    public boolean canContinue;

    public DragState() {
        this.canContinue = true;
        this.pending = new CellState();
    }

    /**
     * Resets the drag state for a new drag.
     */
    public final void reset() {
        this.active = false;
        this.canContinue = true;
        this.lastX = -1;
        this.lastY = -1;
        this.prevX = -1;
        this.prevY = -1;
        // Needs terrain and budget to be assigned already. Clearing the history and the pending
        // cost drops whatever the previous drag collected.
        this.terrain.clearHistory();
        this.budget.pendingCost = 0;
    }

    /**
     * Tries to build a road at the new position.
     */
    public final boolean dragTo(int nx, int ny) {
        this.prevX = this.lastX;
        this.prevY = this.lastY;
        this.lastX = nx;
        this.lastY = ny;
        // Keeps the value from before this step so that the check further down fires only on the
        // step where continuing stops.
        boolean wasContinuing = this.canContinue;
        this.terrain.historyState = 0;

        if (canContinue) {
            // Once canContinue turns false, it stays false until reset().
            this.canContinue = canContinue & this.owner.placeObject(nx, ny, true, true);
        } else {
            // After continuing has stopped, each cell is still committed as a planned default road
            // with type -1.
            this.pending.set((short) -1, nx, ny, true);
            this.owner.commitTile(this.pending, this.owner.defaultRoad);
        }

        // flag the last history entry
        int last = this.terrain.historyCount() - 1;
        // ORs bit 2 into the state of the newest history entry. The historyState value is switched
        // around this write.
        this.terrain.setStateOf(last, (byte) (this.terrain.getStateOf(last) | 2));
        this.terrain.historyState = 2;
        // Marks the map invalid only on the step that ends continuing, not on the steps after it.
        if (wasContinuing && !this.canContinue) {
            this.terrain.markValid(false);
        }
        return this.canContinue;
    }
}
