/** The drawing context the scene tree paints through: translation, clip and the region to repaint. */
public abstract class Graphics2 {
    public short translateX;
    public short translateY;
    public short clipX;
    public short clipY;
    public short clipWidth;
    public short clipHeight;
    /** Set while what is drawn lies wholly inside the clip */
    public boolean insideClip;
    /** The screen rectangle {0, 0, width, height} */
    public short[] screenSize;
    /** {width, height, colour depth} */
    public int[] viewport;
    /** Region {x, y, width, height} to repaint next frame */
    public short[] dirtyRegion;
    /** Clears of the whole screen still to do before the next paint */
    public int pending = 1;

    public Graphics2(int[] viewport) {
        this.viewport = viewport;
        this.screenSize = StatsTracker.makeShortQuad((short) 0, (short) 0, (short) viewport[0], (short) viewport[1]);
        // The dirty region starts as the whole screen, so the first frame paints everything.
        this.dirtyRegion = StatsTracker.makeShortQuad((short) 0, (short) 0, (short) viewport[0], (short) viewport[1]);
    }

    /** Adds a rectangle (screen coordinates) to the region repainted next frame. */
    public final void addDirty(int x, int y, int width, int height) {
        short[] r = this.dirtyRegion;
        // An empty rectangle changes nothing.
        if (width <= 0 || height <= 0) {
            return;
        }
        // An empty region is replaced outright; otherwise it grows to the bounding box: {0, 0, 10,
        // 10} plus (20, 5, 10, 10) gives {0, 0, 30, 15}.
        if (r[2] > 0 && r[3] > 0) {
            int right = Math.max(r[0] + r[2], x + width);
            int bottom = Math.max(r[1] + r[3], y + height);
            x = Math.min(r[0], x);
            y = Math.min(r[1], y);
            width = right - x;
            height = bottom - y;
        }
        // Stored as shorts, so values outside the 16-bit range wrap.
        r[0] = (short) x;
        r[1] = (short) y;
        r[2] = (short) width;
        r[3] = (short) height;
    }

    /** The clip's left edge in the coordinates of the node being drawn. */
    public final short getClipX() {
        // clipX 50 with translateX 30 gives 20.
        return (short) (this.clipX - this.translateX);
    }

    public final short getClipY() {
        return (short) (this.clipY - this.translateY);
    }

    /** Sets the clip, given in the coordinates of the node being drawn. */
    public final void setClip(short x, short y, short width, short height) {
        // The old clip is replaced, not intersected with the new one.
        this.clipTo((short) (x + this.translateX), (short) (y + this.translateY), width, height);
    }

    /** Sets the clip, given in screen coordinates. */
    public final void clipTo(short x, short y, short width, short height) {
        this.clipX = x;
        this.clipY = y;
        this.clipWidth = width;
        this.clipHeight = height;
    }

    /** Sets the clip back to the region this paint repaints. */
    public abstract void resetClip();

    /** Fills a rectangle (coordinates of the node being drawn) inside the clip with a colour. */
    public abstract void fillRect(short x, short y, short width, short height, int r, int g, int b);

    /** Fills the whole clip with the colour {r, g, b}. */
    public final void fill(short[] rgb) {
        // getClipX undoes the translation that fillRect adds back, so the fill starts exactly at
        // the clip's screen corner.
        this.fillRect(this.getClipX(), this.getClipY(), this.clipWidth, this.clipHeight, rgb[0], rgb[1], rgb[2]);
    }

    /** Draws the part (srcX, srcY) of an image at (x, y) in screen coordinates. */
    public abstract void drawImage(Sprite image, short x, short y, int srcX, int srcY, short width, short height, int flags);

    /** Draws a frame of an image at (x, y), repeated over the area when the flags ask for it. */
    public abstract void drawRegion(Sprite image, short frameWidth, short frameHeight, short offsetX, short offsetY,
            short srcX, short srcY, short srcWidth, short srcHeight, short x, short y, short areaWidth, short areaHeight, int flags);

    public abstract void flush();

    /** Offset of a line of lineWidth in a box of boxWidth: alignment 1 centres it, 2 puts it on the right. */
    public static short computeFrameOffset(byte alignment, short boxWidth, short lineWidth) {
        if (alignment == 1) {
            // A box of 100 and a line of 60 give 20; an odd difference rounds toward zero, and a
            // line wider than the box gives a negative offset.
            return (short) ((boxWidth - lineWidth) / 2);
        }
        // Any alignment other than 1 or 2 puts the line at the left.
        return alignment == 2 ? (short) (boxWidth - lineWidth) : 0;
    }
}
