/** The input layers open over a screen, in the order they were opened. */
public final class LayerList {
    public ScreenState[] items = new ScreenState[3];
    public int count;

    /** Ticks every layer; true when a layer took the tick. */
    public final boolean update(int time, int delta) {
        // The |= (rather than ||) lets every layer tick, even after an earlier one took the tick.
        boolean taken = false;
        for (int i = 0; i < this.count; i++) {
            taken |= this.items[i].update(time, delta);
        }
        return taken;
    }

    /** Hands a pressed key to the layers in order; true once one takes it. */
    public final boolean keyPressed(int key) {
        // Layers are asked in opening order, and the first that takes the key stops the search.
        for (int i = 0; i < this.count; i++) {
            if (this.items[i].keyPressed(key)) {
                return true;
            }
        }
        return false;
    }

    /** Hands a released key to the layers in order; true once one takes it. */
    public final boolean keyReleased(int key) {
        for (int i = 0; i < this.count; i++) {
            if (this.items[i].keyReleased(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops every layer but leaves count and items as they are.
     */
    public final void closeAll() {
        for (int i = 0; i < this.count; i++) {
            this.items[i].stop();
        }
    }
}
