/*
 * Draws the scene tree's output on a MIDP canvas Graphics, which must be set in the graphics field
 * before any drawing. setClipRect starts a paint: it stores the repainted region, zeroes the
 * translation and clips to that region, which resetClip can restore later. Each drawing call first
 * pushes the current clip onto the canvas Graphics. Image draws go through blit, which applies the
 * MIDP transform and, when asked, fades the pixels.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The Graphics2 that draws on the MIDP canvas. */
public final class ClipRenderer extends Graphics2 {
    /** The canvas Graphics of the paint in progress */
    public Graphics graphics;
    /**
     * The paint's region as {x, y, width, height}, kept so that resetClip can return to it after
     * nodes narrow the clip.
     */
    private short[] frameClip = new short[4];

    public ClipRenderer(int[] viewport) {
        super(viewport);
    }

    /** Starts a paint: the region repainted, which is also the clip, with no translation. */
    public final void setClipRect(short x, short y, short width, short height) {
        short[] r = this.frameClip;
        r[0] = x;
        r[1] = y;
        r[2] = width;
        r[3] = height;
        this.translateX = 0;
        this.translateY = 0;
        this.insideClip = false;
        this.resetClip();
    }

    public final void resetClip() {
        short[] r = this.frameClip;
        this.clipTo(r[0], r[1], r[2], r[3]);
    }

    public final void fillRect(short x, short y, short width, short height, int r, int g, int b) {
        Graphics gr = this.graphics;
        gr.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        gr.setColor(r, g, b);
        gr.fillRect(x + this.translateX, y + this.translateY, width, height);
    }

    public final void drawImage(Sprite image, short x, short y, int srcX, int srcY, short width, short height, int flags) {
        // Bits 16 to 18 of the flags hold the MIDP transform and the low 8 bits hold the alpha.
        // Transforms 4 to 7 swap the axes, so the source region's width and height are swapped to
        // match the size drawn.
        int transform = flags >> 16 & 7;
        boolean rotated = transform >= 4;
        this.graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        this.blit(image.createImage(), srcX, srcY, rotated ? height : width, rotated ? width : height, transform, x, y, flags & 255);
    }

    public final void drawRegion(Sprite image, short frameWidth, short frameHeight, short offsetX, short offsetY,
            short srcX, short srcY, short srcWidth, short srcHeight, short x, short y, short areaWidth, short areaHeight, int flags) {
        int left = x + this.translateX;
        int top = y + this.translateY;
        // Flag 0x80000 tiles the frame across areaWidth, and flag 0x100000 does the same down
        // areaHeight; without them one frame is drawn.
        int right = left + ((flags & 0x80000) != 0 ? areaWidth : frameWidth);
        int bottom = top + ((flags & 0x100000) != 0 ? areaHeight : frameHeight);
        // Intersects the drawn area with the clip. For example, left 10, frameWidth 30 and a clip
        // from 0 to 20 give cw = min(40, 20) - 10 = 10.
        int cl = Math.max(left, this.clipX);
        int ct = Math.max(top, this.clipY);
        int cw = Math.min(right, this.clipX + this.clipWidth) - cl;
        int ch = Math.min(bottom, this.clipY + this.clipHeight) - ct;
        // A zero frame size is rejected here as well, since the loops below would never advance.
        if (cw <= 0 || ch <= 0 || frameWidth <= 0 || frameHeight <= 0) {
            return;
        }
        this.graphics.setClip(cl, ct, cw, ch);
        Image img = image.createImage();
        // Tiles step by the frame size, and the narrowed canvas clip cuts off the last row and
        // column.
        for (int ty = top; ty < bottom; ty += frameHeight) {
            for (int tx = left; tx < right; tx += frameWidth) {
                this.blit(img, srcX, srcY, srcWidth, srcHeight, flags >> 16 & 7, tx + offsetX, ty + offsetY, flags & 255);
            }
        }
    }

    /** Drawing goes straight to the canvas: nothing to flush. */
    public final void flush() {
    }

    /** Draws a region of an image with a MIDP transform; alpha below 255 scales the pixels' alpha. */
    private void blit(Image img, int sx, int sy, int sw, int sh, int transform, int dx, int dy, int alpha) {
        if (alpha == 0 || sw <= 0 || sh <= 0) {
            return;
        }
        if (alpha < 255) {
            // For an alpha below 255, the region's ARGB pixels are copied and their alpha scaled.
            // For example, pixel alpha 255 with alpha 128 gives 255 * 128 / 255 = 128.
            int[] rgb = new int[sw * sh];
            img.getRGB(rgb, 0, sw, sx, sy, sw, sh);
            for (int i = 0; i < rgb.length; i++) {
                rgb[i] = ((rgb[i] >>> 24) * alpha / 255) << 24 | rgb[i] & 0xffffff;
            }
            img = Image.createRGBImage(rgb, sw, sh, true);
            // The new image holds only the region, so its source origin becomes 0.
            sx = 0;
            sy = 0;
        }
        this.graphics.drawRegion(img, sx, sy, sw, sh, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
    }
}
