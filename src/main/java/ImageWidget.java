/**
 * Draws a sprite sheet as a stretchable frame: corner frames at natural size, edge and centre
 * frames stretched to the widget size, all clipped to where the widget overlaps the current clip.
 * With four or more frames it draws sides and a bottom row, with nine or more a centre fill;
 * otherwise only the top row. Animation track 6 reads and writes the alpha passed to every frame
 * draw.
 */
public final class ImageWidget extends SceneNode {
    public SpriteSheet image = null;
    /**
     * Alpha for every frame draw, 0 to 255; animation track 6 sets it.
     */
    private short alphaMask = 255;

    public ImageWidget(SpriteSheet sheet) {
        if (sheet != null) {
            image = sheet;
            invalidate();
        }
    }

    @Override
    public final void draw(Graphics2 g) {
        short left = x,
              top = y,
              w = width,
              h = height;
        short clipX = g.clipX,
              clipY = g.clipY,
              clipW = g.clipWidth,
              clipH = g.clipHeight;
        short dX = getClipX(),
              dY = getClipY();
        int clipRight = clipX + clipW;
        int dRight = dX + w;
        int clipBottom = clipY + clipH;
        int dBottom = dY + h;
        // Intersects widget and clip: a clip from 0 to 100 and a widget at screen x 90, 30 wide
        // give x 90 to 100, width 10.
        dX = (clipX > dX) ? clipX : dX;
        dY = (clipY > dY) ? clipY : dY;
        dRight = (clipRight < dRight) ? clipRight : dRight;
        dBottom = (clipBottom < dBottom) ? clipBottom : dBottom;
        short dW = (short)(dRight - dX);
        short dH = (short)(dBottom - dY);
        // With no overlap nothing is drawn, children included.
        if (dW > 0 && dH > 0) {
            g.clipTo(dX, dY, dW, dH);
            // Each frame takes eight entries in frameData.
            int frameCount = image.frameData.length >> 3;
            SpriteSheet spriteSheet = image;
            short topH = spriteSheet.getFrameHeight(1);
            short leftW = spriteSheet.getFrameWidth(0);
            short rightW = spriteSheet.getFrameWidth(2);
            short bottomH = 0;
            if (frameCount > 3) {
                bottomH = spriteSheet.getFrameHeight(6);
            }
            // Middle width is what the corners leave: 200 wide with 10-wide corners gives 180.
            w -= leftW + rightW;
            short midX = (short)(left + leftW);
            short rightX = (short)(midX + w);
            h -= topH + bottomH;
            short midY = (short)(top + topH);
            short bottomY = (short)(midY + h);
            if (frameCount > 3) {
                // The centre frame 8 exists only with nine or more frames.
                if (frameCount >= 8 && frameCount != 8) {
                    image.drawFrame(8, g, midX, midY, w, h, alphaMask, true, true);
                }
                image.drawFrame(3, g, left, midY, leftW, h, alphaMask, false, true);
                image.drawFrame(4, g, rightX, midY, rightW, h, alphaMask, false, true);
                image.drawFrame(6, g, midX, bottomY, w, bottomH, alphaMask, true, false);
                image.draw(5, g, left, bottomY, alphaMask);
                image.draw(7, g, rightX, bottomY, alphaMask);
            }
            image.drawFrame(1, g, midX, top, w, topH, alphaMask, true, false);
            image.draw(0, g, left, top, alphaMask);
            image.draw(2, g, rightX, top, alphaMask);
            // Restores the caller's clip before children draw.
            g.clipTo(clipX, clipY, clipW, clipH);
            super.draw(g);
        }
    }

    /** The widget's left and top edges on the screen. */
    private short getClipX() {
        return (short)(x + BackendHolder.backend.translateX);
    }

    private short getClipY() {
        return (short)(y + BackendHolder.backend.translateY);
    }

    @Override
    public final void animate(int track, boolean write, PositionedObject value) {
        // A write takes the alpha from the value's world X; a read stores it in coords[4].
        if (track == 6) {
            if (write) {
                alphaMask = (short)value.getWorldX();
            } else {
                value.coords[4] = alphaMask;
            }
        } else
            super.animate(track, write, value);
    }
}
