public final class ImageWidget extends SceneNode {
    public SpriteSheet image = null;
    private short alphaMask = 255;

    public ImageWidget(SpriteSheet checker) {
        if (checker != null) {
            image = checker;
            invalidate();
        }
    }

    @Override
    public final void draw(Graphics2 g) {
        short i = x,
              j = y,
              k = width,
              l = height;
        short clipX = g.clipX,
              clipY = g.clipY,
              clipW = g.clipWidth,
              clipH = g.clipHeight;
        short dX = getClipX(),
              dY = getClipY();
        int clipRight = clipX + clipW;
        int dRight = dX + k;
        int clipBottom = clipY + clipH;
        int dBottom = dY + l;
        dX = (clipX > dX) ? clipX : dX;
        dY = (clipY > dY) ? clipY : dY;
        dRight = (clipRight < dRight) ? clipRight : dRight;
        dBottom = (clipBottom < dBottom) ? clipBottom : dBottom;
        short dW = (short)(dRight - dX);
        short dH = (short)(dBottom - dY);
        if (dW > 0 && dH > 0) {
            g.clipTo(dX, dY, dW, dH);
            int k1 = image.frameData.length >> 3;
            SpriteSheet spriteSheet = image;
            short o = spriteSheet.getFrameHeight(1);
            short u = spriteSheet.getFrameWidth(0);
            short v = spriteSheet.getFrameWidth(2);
            short dX2 = 0;
            if (k1 > 3) {
                dX2 = spriteSheet.getFrameHeight(6);
            }
            k -= u + v;
            short l2 = (short)(i + u);
            short i3 = (short)(l2 + k);
            l -= o + dX2;
            short j3 = (short)(j + o);
            short k3 = (short)(j3 + l);
            if (k1 > 3) {
                if (k1 >= 8 && k1 != 8) {
                    image.drawFrame(8, g, l2, j3, k, l, alphaMask, true, true);
                }
                image.drawFrame(3, g, i, j3, u, l, alphaMask, false, true);
                image.drawFrame(4, g, i3, j3, v, l, alphaMask, false, true);
                image.drawFrame(6, g, l2, k3, k, dX2, alphaMask, true, false);
                image.draw(5, g, i, k3, alphaMask);
                image.draw(7, g, i3, k3, alphaMask);
            }
            image.drawFrame(1, g, l2, j, k, o, alphaMask, true, false);
            image.draw(0, g, i, j, alphaMask);
            image.draw(2, g, i3, j, alphaMask);
            g.clipTo(clipX, clipY, clipW, clipH);
            super.draw(g);
        }
    }

    public final void finish() {
        invalidate();
    }

    public final void rebuild() {
        invalidate();
    }

    /** The widget's left and top edges on the screen. */
    private short getClipX() {
        return (short)(x + BackendHolder.backend.translateX);
    }

    private short getClipY() {
        return (short)(y + BackendHolder.backend.translateY);
    }

    @Override
    public final void animate(int i, boolean flag, PositionedObject b) {
        if (i == 6) {
            if (flag) {
                alphaMask = (short)b.getWorldX();
            } else {
                b.coords[4] = alphaMask;
            }
        } else
            super.animate(i, flag, b);
    }
}
