/** The game screen's camera over the city. */
public final class MapView extends PanController {
    public SceneNode view;
    public SceneNode bounds;

    public MapView(ScreenBase owner) {
        this.speed = 65536;
    }

    /**
     * Isometric projection. For example, tile (3, 1) gives x = (3 - 1) * 14 = 28 and y = (3 + 1) *
     * 7 = 28.
     */
    public final int toScreenX(int tileX, int tileY) {
        return (tileX - tileY) * 14;
    }

    public final int toScreenY(int tileX, int tileY) {
        return (tileX + tileY) * 7;
    }

    public final int getHeight() {
        // 258 is used while no bounds node is set.
        return this.bounds != null ? this.bounds.height : 258;
    }

    /** True unless the screen box lies wholly in the visible part of the map */
    public final boolean isOutOfView(int minX, int minY, int maxX, int maxY) {
        // posX and posY keep 16 fractional bits, so the shift takes whole pixels. The visible
        // width is 240.
        int left = this.posX >> 16;
        int top = (this.posY >> 16) + getTopOffset();
        return minX < left || maxX > left + 240 || minY < top || maxY > top + getHeight();
    }
}
