/** Draws and moves the sprites of the moving units over the city map. */
public final class EffectLayer {
    public ChannelState archive;
    /** The map node: sprites outside it are not drawn */
    public SceneNode mapNode;

    public final void draw(Graphics2 g, int scrollX, int scrollY, byte layer) {
        UnitManager manager = UnitManager.current();
        // Units are drawn before crossers, so within a layer the crossers appear on top.
        drawUnits(g, manager.units, manager.size, scrollX, scrollY, layer);
        drawUnits(g, manager.crossers.entries, manager.crossers.count, scrollX, scrollY, layer);
    }

    private void drawUnits(Graphics2 g, MovingUnit[] units, int size, int scrollX, int scrollY, byte layer) {
        for (int i = 0; i < size; i++) {
            UnitPather pather = units[i].pather;
            FrameSprite sprite = pather.sprite;
            // Map position to screen position: the scroll is subtracted, along with the fixed
            // offsets 98 and 286.
            int x = pather.positionX - scrollX - 98;
            int y = pather.positionY - scrollY - 286;
            // draw runs once per layer, so units of any other kind are skipped; a unit whose
            // frames clear has dropped is not drawn until update reloads them.
            if (pather.getKind() == layer && sprite.tiles != null
                    && WorldUtils.overlaps(sprite.tiles, sprite.currentIndex, this.mapNode, x, y)) {
                // Alpha 255 draws the frame opaque.
                sprite.tiles.draw(sprite.currentIndex, g, (short) x, (short) y, (short) 255);
            }
        }
    }

    /** Gives each unit its frames and place on the map, and moves its animation on. */
    public final void update(MovingUnit[] units, int size, boolean proceed, int ticks) {
        for (int i = 0; i < size; i++) {
            UnitPather pather = units[i].pather;
            // Frames are reloaded and placed when the game proceeds, or after clear dropped them,
            // so a unit is never scrolled without frames.
            if (proceed || pather.sprite.tiles == null) {
                pather.loadFrames(this.archive);
                pather.placeOnTile();
            }
            pather.scroll(proceed, ticks);
        }
    }

    /** Drops the units' frames. */
    public static void clear(MovingUnit[] units, int size) {
        for (int i = 0; i < size; i++) {
            FrameSprite sprite = units[i].pather.sprite;
            sprite.tiles = null;
            sprite.setIndex(sprite.currentIndex);
        }
    }
}
