/**
 * Draws frames from one atlas Sprite, each frame described by eight shorts in frameData: source x,
 * y, width and height in slots 0–3, a draw offset in slots 4–5, and the values that getFrameWidth
 * and getFrameHeight return in slots 6–7. drawFrame adds the offset to the requested position. For
 * tiled drawing it hands the frame to Graphics2.drawRegion; otherwise it clips one copy against
 * the graphics clip rectangle and calls drawImage with the source corner moved to match.
 */
public final class SpriteSheet {
    public Sprite atlas;
    public short[] frameData;  // eight entries per frame

    public final short getFrameWidth(int frameIndex) {
        // frameIndex << 3 is frameIndex * 8, the start of the frame's record; for example, frame 2
        // reads slot 22.
        return frameData[(frameIndex << 3) + 6];
    }

    public final short getFrameHeight(int frameIndex) {
        return frameData[(frameIndex << 3) + 7];
    }

    public final short getOffsetX(int frameIndex) {
        return frameData[(frameIndex << 3) + 4];
    }

    public final short getOffsetY(int frameIndex) {
        return frameData[(frameIndex << 3) + 5];
    }

    public final void draw(int frameIndex, Graphics2 graphics, short x, short y, short flags) {
        // Passes a zero area and no repetition, so this always takes the single-copy clipped path.
        drawFrame(frameIndex, graphics, x, y,
                (short) 0, (short) 0,
                flags, false, false);
    }

    public final void drawFrame(int frameIndex, Graphics2 graphics, short baseX, short baseY,
                                short areaWidth, short areaHeight, short flags,
                                boolean repeatX, boolean repeatY) {
        int repeatFlags = 0;
        if (repeatX) repeatFlags |= 0x80000;
        if (repeatY) repeatFlags |= 0x100000;
        // & binds tighter than |, so this clears bits 19–20 (0x180000) in the caller's flags and
        // then sets only the repeat bits requested here.
        int mergedFlips = flags & 0xFFE7FFFF | repeatFlags;

        int i = frameIndex << 3;
        short[] frame = frameData;
        short drawX = (short)(baseX + frame[i + 4]);
        short drawY = (short)(baseY + frame[i + 5]);

        if (repeatX || repeatY) {
            // Tiled drawing passes the frame offset back as drawX - baseX, together with the full
            // target area, and returns without the clipping below.
            graphics.drawRegion(atlas,
                    frame[i + 6], frame[i + 7],
                    (short)(drawX - baseX), (short)(drawY - baseY),
                    frame[i], frame[i + 1],
                    frame[i + 2], frame[i + 3],
                    baseX, baseY, areaWidth, areaHeight, mergedFlips);
            return;
        }

        Sprite image   = atlas;
        short srcX     = frame[i];
        short srcY     = frame[i + 1];
        short srcW     = frame[i + 2];
        short srcH     = frame[i + 3];
        short screenX  = (short)(drawX + graphics.translateX);
        short screenY  = (short)(drawY + graphics.translateY);

        // Bits 16–18 select the transform; values 4–7 count as rotated, which swaps width and
        // height on screen.
        int transform  = mergedFlips & 0x70000;

        boolean rotated = (transform == 0x50000 || transform == 0x60000
                || transform == 0x70000 || transform == 0x40000);

        short startX, endX, startY, endY;

        if (rotated) {
            // When insideClip is set, the full image rectangle is used without intersecting it
            // with the clip.
            if (!graphics.insideClip) {
                short clipLeft   = graphics.clipX;
                short clipTop    = graphics.clipY;
                int clipRight    = clipLeft + graphics.clipWidth;
                int clipBottom   = clipTop  + graphics.clipHeight;
                // A rotated frame covers srcH pixels across and srcW pixels down.
                int imageRight   = screenX + srcH;
                int imageBottom  = screenY + srcW;

                // Intersection takes the later start and the earlier end; for example, a clip of
                // 0..100 and an image at 90 with width 20 give startX 90 and endX 100, so 10
                // columns are drawn.
                startX = clipLeft > screenX  ? clipLeft  : screenX;
                startY = clipTop  > screenY  ? clipTop   : screenY;
                endX   = clipRight  < imageRight  ? (short)clipRight  : (short)imageRight;
                endY   = clipBottom < imageBottom  ? (short)clipBottom : (short)imageBottom;
            } else {
                startX = screenX;
                startY = screenY;
                endX   = (short)(screenX + srcH);
                endY   = (short)(screenY + srcW);
            }
        } else {
            if (!graphics.insideClip) {
                short clipLeft   = graphics.clipX;
                short clipTop    = graphics.clipY;
                int clipRight    = clipLeft + graphics.clipWidth;
                int clipBottom   = clipTop  + graphics.clipHeight;
                int imageRight   = screenX + srcW;
                int imageBottom  = screenY + srcH;

                startX = clipLeft > screenX  ? clipLeft  : screenX;
                startY = clipTop  > screenY  ? clipTop   : screenY;
                endX   = clipRight  < imageRight  ? (short)clipRight  : (short)imageRight;
                endY   = clipBottom < imageBottom  ? (short)clipBottom : (short)imageBottom;
            } else {
                startX = screenX;
                startY = screenY;
                endX   = (short)(screenX + srcW);
                endY   = (short)(screenY + srcH);
            }
        }

        short drawW = (short)(endX - startX);
        short drawH = (short)(endY - startY);
        // A zero or negative extent means no part of the frame is visible.
        if (drawW <= 0 || drawH <= 0) return;

        // Moves the source corner by the amount clipped away; for a rotated frame, clipping along
        // screen y moves source x and clipping along screen x moves source y.
        int sx = rotated ? srcX + (startY - screenY) : srcX + (startX - screenX);
        int sy = rotated ? srcY + (startX - screenX) : srcY + (startY - screenY);
        graphics.drawImage(image, startX, startY, sx, sy, drawW, drawH, mergedFlips);
    }
}
