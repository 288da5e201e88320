/** A map object on the city's tiles (a building or a unit tile), anchored at its bottom corner. */
public abstract class Entity extends EmptyListener {
    public short x;
    public short y;
    /** The next entity in the same hash chain */
    public Entity next;

    public Entity(int x, int y) {
        this.x = (short) x;
        this.y = (short) y;
    }

    /** Tiles covered each way */
    public abstract int getSize();

    public final int size() {
        return getSize();
    }

    /** Size bits of the footprint */
    public final int getFlags() {
        return getSize();
    }

    /** True while the entity is on its way out */
    public final boolean isPending() {
        return isBlocked();
    }

    /** True for a building, false for a unit tile */
    public boolean isAvailable() {
        return false;
    }

    public final boolean isBuilding() {
        return isAvailable();
    }

    public final boolean isCityBuilding() {
        return isAvailable();
    }

    public final boolean isStructure() {
        return isAvailable();
    }

    public final boolean isSpecial() {
        return isAvailable();
    }

    public final boolean isUnit() {
        return !isAvailable();
    }

    public boolean isSolid() {
        return false;
    }

    public boolean isBlocked() {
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
        return tx <= this.x && tx > this.x - size && ty <= this.y && ty > this.y - size;
    }

    /** Depth offset for the draw order */
    public final int getDepth() {
        return getSize() - 1;
    }
}
