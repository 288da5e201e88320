/** The sprite of a moving unit. */
public abstract class UnitPather {
    public MovingUnit unit;
    public FrameSprite sprite = new FrameSprite();
    /** Screen position of the unit's tile */
    public int offsetX;
    public int offsetY;
    /** Screen position the sprite is drawn at */
    public int positionX;
    public int positionY;

    public UnitPather(MovingUnit unit) {
        this.unit = unit;
    }

    /** Takes the unit's frames from the units' record entry */
    public abstract void loadFrames(ChannelState entry);

    /** Sets the screen position of the unit's tile */
    public abstract void computeExtents();

    /** Shows sheet index of the record at frame (-1: the unit's facing frame) */
    public final void setFrame(ObjectGraphReader reader, int index, int frame) {
        this.sprite.tiles = (SpriteSheet) reader.getObjectAt(index);
        // -1 takes the frame from the unit's direction, so the sheet's frames must be ordered by
        // direction.
        this.sprite.setIndex(frame != -1 ? frame : getFrameIndex());
    }

    /** The frame facing the unit's direction */
    public int getFrameIndex() {
        return this.unit.direction;
    }

    public byte getKind() {
        return 1;
    }

    public boolean isSolid() {
        return false;
    }

    public int getHeight() {
        return this.sprite.height;
    }

    /** Places the sprite on the unit's tile */
    public void placeOnTile() {
        // Extents come first, because the position copies the offsets they set.
        computeExtents();
        this.positionX = this.offsetX;
        this.positionY = this.offsetY;
    }

    /** Moves an animated sprite on by delta ms */
    public void scroll(boolean unused, int delta) {
        // This only snaps the sprite to the offsets computed last and ignores delta. A tile change
        // shows only after placeOnTile.
        this.positionX = this.offsetX;
        this.positionY = this.offsetY;
    }
}
