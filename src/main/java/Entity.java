/** A map object on the city's tiles (a building or a unit tile), anchored at its bottom corner. */
public abstract class Entity extends EmptyListener {
    public short x;
    public short y;
    /** The next entity in the same hash chain */
    public Entity next;

    public Entity(int x, int y) {
        // Coordinates are cut to short.
        this.x = (short) x;
        this.y = (short) y;
    }

    /** Tiles covered each way */
    public abstract int getSize();

    /** True for a building, false for a unit tile */
    public boolean isBuilding() {
        return false;
    }

    public final boolean isUnit() {
        return !isBuilding();
    }

    public boolean isSolid() {
        return false;
    }

    public boolean isBeingRemoved() {
        return false;
    }

    public boolean isDecaying() {
        return false;
    }

    public boolean isRuined() {
        return false;
    }

    /** True when the tile (tx, ty) lies under this entity */
    public final boolean covers(int tx, int ty) {
        int size = getSize();
        // The entity reaches back from its anchor: x 10 with size 3 covers tiles 8, 9 and 10 along
        // x.
        return tx <= this.x && tx > this.x - size && ty <= this.y && ty > this.y - size;
    }

    /** Depth offset for the draw order */
    public final int getDepth() {
        // A one-tile entity has depth 0, a three-tile entity 2.
        return getSize() - 1;
    }
}
