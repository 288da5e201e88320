/**
 * Scrolls a child element inside a clipped viewport when the child is larger than the viewport
 * along the chosen axis. init and update measure overflow and place the child, activate adds the
 * walker to the game timeline, and onTick forwards frame ticks to advance. advance runs a state
 * machine (0 idle, 1 pausing, 2 scrolling) that turns elapsed milliseconds into the offsets
 * shiftX/shiftY and wrapX/wrapY. draw applies those offsets to paint the child once, or twice for
 * axes 0 and 1, which loop with a trailing copy, while axis 2 and any other value bounce back and
 * forth with a pause at each end.
 */
public final class PathWalker extends SceneNode {

    /**
     * 0 leaves advance inert, 1 counts elapsed time toward pauseTime, and 2 moves the content;
     * advance switches between 1 and 2.
     */
    public int state         =  0;
    /**
     * 0 is a horizontal loop, 1 a vertical loop, 2 a horizontal bounce, and any other value a
     * vertical bounce.
     */
    private int axis         =  0;
    private Element content;

    /**
     * shift is the main copy's offset and wrap the trailing copy's. scale is pixels per 1024 ms,
     * so travel = scrollTime * scale >> 10. stepTimer starts at 50 so the first tick in state 2
     * moves at once.
     */
    private int shiftX,
                wrapX,
                shiftY,
                wrapY,
                pauseTime,
                elapsed,
                scrollTime,
                scale,
                stepTimer    = 50;
    public boolean overflows;
    private boolean paused,
                    forward    = true,
                    firstPass  = true;

    public short anchorX,
                 anchorY;

    /**
     * The first activation begins with a pause so the content rests before moving; later ones
     * resume scrolling directly.
     */
    public final void activate() {
        if (firstPass)
            state = 1;
        else
            state = 2;
        simcitydeluxe.game.main.timeline.addChild(this);
    }

    /** The engine's frame tick: advance. */
    public final void onTick(int total, int delta) {
        this.advance(total, delta);
    }

    public final void reset() {
        scrollTime = 0;
        forward = true;
        firstPass = true;
        shiftX = 0;
        shiftY = 0;
        // gap is the distance covered during one pause at the current speed; pauseTime 1000 and
        // scale 64 give 64000 >> 10 = 62 pixels.
        int gap = pauseTime * scale >> 10;
        if (axis == 0)
            wrapX = -(content.width + gap);
        else if (axis == 1)
            wrapY = -(content.height + gap);
        invalidate();
    }

    /**
     * Overflow must be measured before positioning, since applyPosition chooses between the anchor
     * and the node origin from it.
     */
    public final void update() {
        checkOverflow();
        applyPosition();
        if (overflows)
            reset();
        invalidate();
    }

    public final void draw(Graphics2 gfx) {
        short clipX = gfx.getClipX(),
              clipY = gfx.getClipY(),
              clipW = gfx.clipWidth,
              clipH = gfx.clipHeight;
        short drawX = x,
              drawY = y,
              drawW = width;
        short drawH = height;
        int clipRight = clipX + clipW,
            clipBottom = clipY + clipH,
            right = drawX + drawW,
            bottom = drawY + drawH;
        // Intersects the clip with this node edge by edge; a w or h of zero or less means nothing
        // is visible, and drawing is skipped.
        if (clipX > drawX)
            drawX = clipX;
        if (clipY > drawY)
            drawY = clipY;
        if (clipRight < right)
            right = clipRight;
        if (clipBottom < bottom)
            bottom = clipBottom;
        short w = (short)(right - drawX),
              h = (short)(bottom - drawY);
        if (w > 0 && h > 0) {
            gfx.setClip(drawX, drawY, w, h);
            // Each translation is undone right after its draw so the offsets of the two copies do
            // not add up.
            if (overflows) {
                gfx.translateX += (short)-shiftX;
                gfx.translateY += -shiftY;
                content.draw(gfx);
                gfx.translateX += (short)shiftX;
                gfx.translateY += shiftY;
                // Scrolling axes draw a second copy so the content wraps around
                if (axis == 0 || axis == 1) {
                    gfx.translateX += (short)-wrapX;
                    gfx.translateY += -wrapY;
                    content.draw(gfx);
                    gfx.translateX += (short)wrapX;
                    gfx.translateY += wrapY;
                }
            } else {
                gfx.translateX += x;
                gfx.translateY += 0;
                content.draw(gfx);
                gfx.translateX += (short)-x;
                gfx.translateY += 0;
            }
            gfx.setClip(clipX, clipY, clipW, clipH);
        }
    }

    public final void advance(int total, int delta) {
        if (!overflows)
            return;
        if (state == 0)
            return;
        if (state == 2) {
            // delta accumulates in stepTimer until it reaches 50, then the whole batch is added to
            // scrollTime, so offsets change about every 50 ms at most.
            if (stepTimer >= 50) {
                scrollTime += stepTimer;
                int travel = scrollTime * scale >> 10;
                // The main copy starts at minX = -ownW and the trailing copy follows contentW +
                // gap behind it. With contentW 100, ownW 60 and gap 62, spanA = 264 beats spanB =
                // 160, so maxX = 324; at travel 62, shiftX = 2 and wrapX = -160.
                if (axis == 0) {
                    short contentW = content.width,
                          ownW  = width;
                    int   gap = pauseTime * scale >> 10;
                    int   spanA = 2 * (contentW + gap) - ownW;
                    int   spanB = contentW + ownW;
                    if (spanA < spanB) spanA = spanB;
                    int minX = -ownW,
                           maxX = spanA - minX;
                    int overshoot = travel - contentW - gap;
                    shiftX = minX + travel;
                    wrapX = minX + overshoot;
                    if (travel > maxX) shiftX -= maxX;
                    // scrollTime is rewound so that travel equals contentW + gap and overshoot is
                    // zero; in the example, 1000 + 102400 / 64 = 2600 gives travel 162.
                    if (overshoot > maxX)
                        scrollTime = pauseTime + (contentW << 10) / scale;
                } else if (axis == 2) {
                    // range is how far the content exceeds the viewport; reaching either end
                    // clamps the offset, zeroes scrollTime and enters the pause.
                    int range = -width + content.width;
                    if (forward) {
                        shiftX = travel;
                        if (shiftX >= range) {
                            shiftX = range;
                            scrollTime = 0;
                            state = 1;
                        }
                    } else {
                        shiftX = range - travel;
                        if (shiftX <= 0) {
                            shiftX = 0;
                            scrollTime = 0;
                            state = 1;
                        }
                    }
                } else if (axis == 1) {
                    short contentH     = content.height,
                          ownH      = height;
                    int   gap  = pauseTime * scale >> 10;
                    int   spanA   = 2 * (contentH + gap) - ownH;
                    int   spanB   = contentH + ownH;
                    if (spanA < spanB) spanA = spanB;
                    int   maxY = spanA - (-ownH),
                          overshoot   = travel - contentH - gap;
                    shiftY = -ownH + travel;
                    wrapY = -ownH + overshoot;
                    if (travel > maxY) shiftY -= maxY;
                    if (overshoot > maxY)
                        scrollTime = pauseTime + (contentH << 10) / scale;
                } else {
                    int range = -height + content.height;
                    if (forward) {
                        shiftY = travel;
                        if (shiftY >= range) {
                            shiftY = range;
                            scrollTime = 0;
                            state = 1;
                        }
                    } else {
                        shiftY = range - travel;
                        if (shiftY <= 0) {
                            shiftY = 0;
                            scrollTime = 0;
                            state = 1;
                        }
                    }
                }
                stepTimer = 0;
                invalidate();
            } else
                stepTimer += delta;
        } else if (state == 1) {
            // The first pause keeps the direction and each later one reverses it, which only
            // affects the bounce axes.
            elapsed += delta;
            if (elapsed >= pauseTime) {
                elapsed = 0;
                state = 2;
                if (firstPass) {
                    firstPass = false;
                } else
                    forward = !forward;
            }
        }
    }

    /**
     * Overflowing content is placed at this node's x (and y for axis 1) so draw offsets can scroll
     * it; otherwise it keeps its anchor.
     */
    private void applyPosition() {
        short px = anchorX,
              py = anchorY;
        if (overflows) {
            px = x;
            if (axis != 0 && axis == 1)
                py = y;
        }
        content.setPosition(px, py);
    }

    /**
     * Horizontal axes compare widths; the others compare the height below anchorY with the node
     * height less getScrollY().
     */
    private void checkOverflow() {
        short contentW = content.width,
              contentH = content.height,
              ownW  = width,
              ownH  = height;
        if (axis == 0 || axis == 2) {
            paused = false;
            overflows = contentW > ownW;
        } else {
            short scrollY = getScrollY();
            paused = false;
            overflows = contentH - anchorY > ownH - scrollY;
        }
    }

    /**
     * Must run before update, draw or advance, since it sets content, which they read without null
     * checks.
     */
    public final void init(Element child, Element viewport, int speed, int axisVal, int pause) {
        short childW = child.width,
              childH = child.height,
              viewportW = viewport.width;
        anchorX = child.x;
        anchorY = child.y;
        scale = speed;
        axis = axisVal;
        pauseTime = pause;
        setSize(viewportW, viewport.height);
        clipsChildren = true;
        content = child;
        checkOverflow();
        int gap = pauseTime * scale >> 10;
        if (axis == 0)
            wrapX = -(childW + gap);
        else if (axis == 1)
            wrapY = -(childH + gap);
        applyPosition();
    }
}
