public final class PathWalker extends SceneNode {

    public int state         =  0;
    private int axis         =  0;
    private Element host;

    private int offsetX2,
                offsetY2,
                offsetZ,
                offsetW,
                length,
                elapsed,
                distance,
                scale,
                stepTimer    = 50;
    public boolean moving;
    private boolean paused,
                    forward    = true,
                    firstPass  = true;

    public short anchorX,
                 anchorY;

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

    /** Leaves the engine's timeline. */
    public final void stop() {
        this.leaveTimeline();
    }

    public final void clear() {
        this.leaveTimeline();
    }

    public final void dispose() {
        this.leaveTimeline();
    }

    /** Starts the scrolling. */
    public final void close() {
        this.activate();
    }

    public final void start(Element child, Element info, int travelTime, int axisVal, int pollInterval) {
        this.init(child, info, travelTime, axisVal, pollInterval);
    }

    public final void measure() {
        this.update();
    }

    /** Repaints the walker after its offsets changed. */
    private void refreshState() {
        this.invalidate();
    }

    /** The content offset of the node, where the content starts. */
    public final short getSpan() {
        return this.offsetY;
    }

    public final short getStartOffset() {
        return this.offsetY;
    }

    public final void reset() {
        distance = 0;
        forward = true;
        firstPass = true;
        offsetX2 = 0;
        offsetZ = 0;
        int scaleSlice = length * scale >> 10;
        if (axis == 0)
            offsetY2 = -(host.width + scaleSlice);
        else if (axis == 1)
            offsetW = -(host.height + scaleSlice);
        refreshState();
    }

    public final void update() {
        computeDirection();
        applyPosition();
        if (moving)
            reset();
        refreshState();
    }

    public final void draw(Graphics2 gfx) {
        short clipX = (short)gfx.getClipX(),
              clipY = (short)gfx.getClipY(),
              clipW = gfx.clipWidth,
              clipH = gfx.clipHeight;
        short drawX = x,
              drawY = y,
              drawW = width;
        short drawH = height;
        int totalW = clipX + clipW,
            totalH = clipY + clipH,
            elementW = drawX + drawW,
            elementH = drawY + drawH;
        if (clipX > drawX)
            drawX = clipX;
        if (clipY > drawY)
            drawY = clipY;
        if (totalW < elementW)
            elementW = totalW;
        if (totalH < elementH)
            elementH = totalH;
        short w = (short)(elementW - drawX),
              h = (short)(elementH - drawY);
        if (w > 0 && h > 0) {
            gfx.setClip(drawX, drawY, w, h);
            if (moving) {
                gfx.translateX += (short)-offsetX2;
                gfx.translateY += -offsetZ;
                host.draw(gfx);
                gfx.translateX += (short)offsetX2;
                gfx.translateY += offsetZ;
                // Scrolling axes draw a second copy so the content wraps around
                if (axis == 0 || axis == 1) {
                    gfx.translateX += (short)-offsetY2;
                    gfx.translateY += -offsetW;
                    host.draw(gfx);
                    gfx.translateX += (short)offsetY2;
                    gfx.translateY += offsetW;
                }
            } else {
                gfx.translateX += x;
                gfx.translateY += 0;
                host.draw(gfx);
                gfx.translateX += (short)-x;
                gfx.translateY += 0;
            }
            gfx.setClip(clipX, clipY, clipW, clipH);
        }
    }

    public final void advance(int dt, int remaining) {
        if (!moving)
            return;
        boolean active = state != 0;
        if (!active)
            return;
        if (state == 2) {
            if (stepTimer >= 50) {
                distance += stepTimer;
                int travel = distance * scale >> 10;
                if (axis == 0) {
                    short hostW = host.width,
                          ownW  = width;
                    int   progress = length * scale >> 10;
                    int   spanA = 2 * (hostW + progress) - ownW;
                    int   spanB = hostW + ownW;
                    if (spanA < spanB) spanA = spanB;
                    int minX = -ownW,
                           maxX = spanA - minX;
                    int overshoot = travel - hostW - progress;
                    offsetX2 = minX + travel;
                    offsetY2 = minX + overshoot;
                    if (travel > maxX) offsetX2 -= maxX;
                    if (overshoot > maxX)
                        distance = length + (hostW << 10) / scale;
                } else if (axis == 2) {
                    int range = -width + host.width;
                    if (forward) {
                        offsetX2 = travel;
                        if (offsetX2 >= range) {
                            offsetX2 = range;
                            distance = 0;
                            state = 1;
                        }
                    } else {
                        offsetX2 = range - travel;
                        if (offsetX2 <= 0) {
                            offsetX2 = 0;
                            distance = 0;
                            state = 1;
                        }
                    }
                } else if (axis == 1) {
                    short hostH     = host.height,
                          ownH      = height;
                    int   scaleVal  = length * scale >> 10;
                    int   bounceA   = 2 * (hostH + scaleVal) - ownH;
                    int   bounceB   = hostH + ownH;
                    if (bounceA < bounceB) bounceA = bounceB;
                    int   maxH = bounceA - (-ownH),
                          bias   = travel - hostH - scaleVal;
                    offsetZ = -ownH + travel;
                    offsetW = -ownH + bias;
                    if (travel > maxH) offsetZ -= maxH;
                    if (bias > maxH)
                        distance = length + (hostH << 10) / scale;
                } else {
                    int range = -height + host.height;
                    if (forward) {
                        offsetZ = travel;
                        if (offsetZ >= range) {
                            offsetZ = range;
                            distance = 0;
                            state = 1;
                        }
                    } else {
                        offsetZ = range - travel;
                        if (offsetZ <= 0) {
                            offsetZ = 0;
                            distance = 0;
                            state = 1;
                        }
                    }
                }
                stepTimer = 0;
                refreshState();
            } else
                stepTimer += remaining;
        } else if (state == 1) {
            elapsed += remaining;
            if (elapsed >= length) {
                elapsed = 0;
                state = 2;
                if (firstPass) {
                    firstPass = false;
                } else
                    forward = !forward;
            }
        }
    }

    private void applyPosition() {
        short px = anchorX,
              py = anchorY;
        if (moving) {
            px = x;
            if (axis != 0 && axis == 1)
                py = y;
        }
        host.setPosition((short)px, (short)py);
    }

    private void computeDirection() {
        short hostW = host.width,
              hostH = host.height,
              ownW  = width,
              ownH  = height;
        if (axis == 0 || axis == 2) {
            int flag = hostW > ownW ? 1 : 0;
            paused = false;
            moving = flag != 0;
        } else {
            short progress = getSpan();
            paused = false;
            moving = hostH - anchorY > ownH - progress;
        }
    }

    public final void init(Element child, Element info, int travelTime, int axisVal, int pollInterval) {
        short dy = child.width,
              dx = child.height,
              fromVal = info.width;
        anchorX = child.x;
        anchorY = child.y;
        scale = travelTime;
        axis = axisVal;
        length = pollInterval;
        setSize((short)fromVal, (short)info.height);
        clipsChildren = true;
        host = child;
        computeDirection();
        int progress = length * scale >> 10;
        if (axis == 0)
            offsetY2 = -(dy + progress);
        else if (axis == 1)
            offsetW = -(dx + progress);
        applyPosition();
    }
}
