/**
 * Drag helper for continuous road dragging while the pointer button is held.
 */
public final class DragState {
    /** Reference back to the road builder that owns this drag helper. */
    public RoadBuilder owner;
    /** Money budget that collects the accumulated road cost. */
    public Budget renderer;
    /** Tile map used for road placement and rollback. */
    public TileMap terrain;
    /** Current drag position in map cells. */
    public int currentX = -1;
    public int currentY = -1;
    /** Previous drag position in map cells. */
    public int previousX = -1;
    public int previousY = -1;
    /** Cell state used for road placement requests. */
    private CellState pending;
    /** True while a drag is active. */
    public boolean dragging;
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
        this.dragging = false;
        this.canContinue = true;
        this.currentX = -1;
        this.currentY = -1;
        this.previousX = -1;
        this.previousY = -1;
        this.terrain.clearHistory();
        this.renderer.spent = 0;
    }

    /**
     * Tries to build a road at the new position.
     */
    public final boolean dragTo(int nx, int ny) {
        this.previousX = this.currentX;
        this.previousY = this.currentY;
        this.currentX = nx;
        this.currentY = ny;
        boolean wasContinuing = this.canContinue;
        this.terrain.historyState = 0;

        if (canContinue) {
            this.canContinue = canContinue & this.owner.placeObject(nx, ny, true, true);
        } else {
            this.pending.set((short) -1, nx, ny, true);
            this.owner.commitTile(this.pending, this.owner.defaultRoad);
        }

        // flag the last history entry
        int last = this.terrain.historyCount() - 1;
        this.terrain.setStateOf(last, (byte) (this.terrain.getStateOf(last) | 2));
        this.terrain.historyState = 2;
        if (wasContinuing && !this.canContinue) {
            this.terrain.setPowered(false);
        }
        return this.canContinue;
    }
}
