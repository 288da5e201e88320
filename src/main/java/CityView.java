/**
 * Shows an 84 by 84 overview of the city map, centred on a movable selection. update classifies
 * each cell, from the city's buildings or from the terrain, into a sheet index (tileTypes) and a
 * frame (tileVariants). draw paints those cells isometrically, 4 px across and 2 px down per step
 * and offset by the scroll position, then overlays the cells inside the traffic ticker's rings.
 * onFrame advances the selection and the scroll and re-centres the view and marker when either
 * moves. Sprites come from the archive entry requested in initRenderState, and isActive also
 * requires that entry to be loaded.
 */
public final class CityView extends ScreenPanel {
    private TileMap terrain;
    private CityManager cityData;
    private ChannelState archive;
    private SpriteSheet[] sprites;
    private FrameSprite marker;
    private PixelBuffer2 cursor;
    /**
     * Per-cell sheet index into sprites, stored at column + row * 84; view cell (j, i) is map tile
     * (j + 84, i + 42).
     */
    private byte[] tileTypes;
    /**
     * Per-cell frame within that sheet: 2 at a building's origin, 3 on its origin column, 1 on its
     * origin row, otherwise 0.
     */
    private byte[] tileVariants;
    private IsometricProjection scroll;
    public BuildingCursor selection;
    public boolean dirty;
    /** The node popups attach to: the view itself */
    private final SceneNode root = this;

    public CityView() {
        this.sprites = null;
        this.tileTypes = null;
        this.tileVariants = null;
        this.terrain = TileMap.getCurrent();
        this.cityData = CityManager.getInstance();
        this.sprites = new SpriteSheet[9];
        this.tileTypes = new byte[84 * 84];
        this.tileVariants = new byte[84 * 84];
        this.scroll = new IsometricProjection();
        this.selection = new BuildingCursor();
        final GameMain gameMain = (GameMain) simcitydeluxe.game.main;
        this.setRect(StatsTracker.makeShortQuad(gameMain.x, gameMain.y, gameMain.width, gameMain.height));
    }

    @Override
    public final void draw(final Graphics2 canvas) {
        final AnimationTicker ticker = CityManager.getInstance().traffic;
        final IsometricProjection pan = this.scroll;
        // Clears the 240 by 320 screen to a solid colour before painting cells.
        canvas.fillRect((short) 0, (short) 0, (short) 240, (short) 320, 14, 65, 39);
        for (int i = 0; i <= 83; ++i) {
            for (int j = 0; j <= 83; ++j) {
                // Scroll positions are 16.16 fixed point, so only the integer part shifts the
                // grid, e.g. cell j=1, i=0 with zero scroll lands at (4, 2).
                final int screenX = (j << 2) - (i << 2) - (pan.posX >> 16);
                final int screenY = (j << 1) + (i << 1) - (pan.posY >> 16);
                this.drawTile(canvas, this.tileTypes[j + i * 84], screenX, screenY, this.tileVariants[j + i * 84]);
                final int tileY = i + 42;
                final int tileX = j + 84;
                boolean inRing = false;
                if (ticker.shown) {
                    // squared distance from the ticker's centre, inside either ring
                    final int distance = MathUtil.power(Math.abs(ticker.centerX - tileX), 2) + MathUtil.power(Math.abs(ticker.centerY - tileY), 2);
                    // A ring includes its inner radius and excludes its outer one.
                    inRing = distance < ticker.outerSq && distance >= ticker.innerSq
                            || distance < ticker.outerSq2 && distance >= ticker.innerSq2;
                }
                if (inRing) {
                    this.drawTile(canvas, (byte) 8, screenX, screenY, (byte) 0);
                }
            }
        }
        canvas.flush();
        super.draw(canvas);
    }

    @Override
    public final void onFrame(int time, int elapsed) {
        // Caps the step at 500 so that a long stall cannot cause one large jump.
        if (elapsed > 500) {
            elapsed = 500;
        }
        super.onFrame(time, elapsed);
        // This is set only on frames where the selection moved.
        this.dirty = false;
        if (this.selection.update(elapsed)) {
            this.centerView(false, false);
            this.dirty = true;
        }
        if (this.scroll.update(elapsed)) {
            this.centerView(false, false);
        }
    }

    @Override
    public final void loadResources() {
        super.loadResources();
        final ObjectGraphReader source = this.archive.source;
        for (int i = 0; i < 9; ++i) {
            // Archive objects 3 to 11 become the nine sheets that tile codes 0 to 8 index.
            this.sprites[i] = (SpriteSheet) source.getObjectAt(i + 3);
        }
        this.marker = (FrameSprite) source.getObjectAt(12);
        this.cursor = (PixelBuffer2) source.getObjectAt(13);
    }

    @Override
    public final void update() {
        super.update();
        for (int i = 0; i < 84; ++i) {
            for (int j = 0; j < 84; ++j) {
                final int tileX = j + 84;
                final int tileY = i + 42;
                byte variant = 0;
                Entity entity = this.cityData.findEntityAt(tileX, tileY);
                CityBuilding building;
                if (entity != null && entity.isBuilding()) {
                    building = (CityBuilding) entity;
                } else {
                    building = null;
                }
                byte codeForTile;
                // A zoned building on terrain kind 0x2A00 falls through to the terrain branch.
                if (building != null && ((this.terrain.getTile(tileX, tileY) & 0xFF00) != 0x2A00 || !building.isZoned())) {
                    if (entity.isBuilding()) {
                        // Finished buildings use sheet 0 and unfinished ones sheet 7.
                        codeForTile = (byte) (((CityBuilding) entity).isFinished() ? 0 : 7);
                    } else {
                        codeForTile = 2;
                    }
                    if (building != null) {
                        final boolean onBaseX = tileX == building.x;
                        final boolean onBaseY = tileY == building.y;
                        if (onBaseX) {
                            variant = (byte) (onBaseY ? 2 : 3);
                        }
                        else if (onBaseY) {
                            variant = 1;
                        }
                    }
                } else {
                    final short tile = this.terrain.getTile(tileX, tileY);
                    codeForTile = 0;
                    final int kind = tile & 0xFF00;
                    if (TileCoord.isWater(kind)) {
                        codeForTile = 1;
                    }
                    else if (kind == 34304 || kind == 42496) {
                        codeForTile = 3;
                    }
                    else if (kind == 10752) {
                        // The sheet is chosen from the tile's low byte in steps of three, e.g. low
                        // byte 5 gives 4 + 1 = 5.
                        codeForTile = (byte)(4 + (tile & 0xFF) / 3);
                    }
                    else if (kind == 11776) {
                        codeForTile = 8;
                    }
                }
                this.tileTypes[j + i * 84] = codeForTile;
                this.tileVariants[j + i * 84] = variant;
            }
        }
        // After the grid is rebuilt, the cursor and then this view join the timeline, with the
        // view centred instantly in between.
        simcitydeluxe.game.main.timeline.addChild(this.cursor);
        this.centerView(true, true);
        simcitydeluxe.game.main.timeline.addChild(this);
    }

    @Override
    public final void initRenderState() {
        super.initRenderState();
        this.archive = ImageCache.getEntry(1572912);
    }

    @Override
    public final boolean isActive() {
        return super.isActive() && this.archive.isLoaded();
    }

    @Override
    public final void release() {
        this.leaveTimeline();
        this.marker = null;
        if (this.cursor != null) {
            this.cursor.leaveTimeline();
            this.cursor = null;
        }
        if (this.archive != null) {
            ImageCache.release(this.archive);
            this.archive = null;
        }
        super.release();
    }

    @Override
    public final SceneNode createRoot() {
        return this.root;
    }

    public final void centerView(final boolean instant, final boolean force) {
        final int cellX = this.selection.getX() - 84;
        final int cellY = this.selection.getY() - 42;
        // Targets of even size use a different marker offset, (-2, -23) instead of (-4, -24).
        final boolean evenTarget = this.selection.hasValidTarget() && (this.selection.target.getSize() & 0x1) == 0x0;
        int offsetX = -4;
        int offsetY = -24;
        if (evenTarget) {
            offsetX = -2;
            offsetY = -23;
        }
        this.scroll.scrollToTarget(cellX, cellY, 1, 1, instant, force, ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.isSpecialMode());
        // Uses the same projection as draw, e.g. cell (10, 5) with zero scroll and the default
        // offset puts the marker at x = 40 - 20 - 4 = 16.
        this.marker.setPosition((short) ((cellX << 2) - (cellY << 2) - (this.scroll.posX >> 16) + offsetX), (short) ((cellX << 1) + (cellY << 1) - (this.scroll.posY >> 16) + offsetY));
        this.invalidate();
    }

    private void drawTile(final Graphics2 canvas, final byte type, final int x, final int y, final byte variant) {
        // Skips cells wholly off the 240 by 320 screen, allowing a few pixels of overhang on the
        // left and top.
        if (x > -6 && x < 240 && y > -4 && y < 320) {
            this.sprites[type].draw(variant, canvas, (short) x, (short) y, (short) 255);
        }
    }
}
