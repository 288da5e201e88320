// City view: draws the map, buildings, units, effects, cursor, toolbar and
// traffic markers, and advances their animations.
public final class CityScreen extends ScreenPanel {

    /**
     * Tile drawer for the map layer. initRenderState sets its map archive, loadResources fills its
     * 19 tile sheets, and update gives it the tile map and the scene node as its panel.
     * clearResources empties all of these again.
     */
    private TileDrawer mapLayer;
    /**
     * Camera shared with the toolbar and the traffic layer. posX and posY hold pixels in the upper
     * 16 bits, so every reader shifts them right by 16. For example, posX 0x00640000 gives a
     * scroll of 100 pixels.
     */
    public MapView viewport;
    /**
     * Build-cursor renderer, created in loadResources from sprites[0] plus four piece sheets.
     * onFrame computes its dirty rectangle, and draw reads that rectangle to decide which
     * buildings are drawn see-through.
     */
    public BuildingRenderer overlay;
    /**
     * Seven sheets taken from resource-bundle objects 5 to 11 in loadResources. Only the first is
     * passed on, to the cursor renderer, and release nulls all seven.
     */
    public SpriteSheet[] sprites = new SpriteSheet[7];
    /**
     * Holds the city, the building sprite manager and the unit cell data. Its isLoaded result
     * gates super.onFrame and isReady.
     */
    private ServiceChecker services;
    /**
     * Bundle archive requested in initRenderState. It supplies the scene node (object 3), the
     * seven sheets (objects 5 to 11) and the four cursor pieces (objects 12 to 15).
     */
    private ChannelState resourceBundle;
    /**
     * Scene node from bundle object 3. update hands it to the tile drawer, building sprite
     * manager, unit cell data, viewport and effect layer. onFrame refreshes its layout after more
     * than 75 ms have accumulated, or when the tile map reports a change.
     */
    private SceneNode mapNode;
    /**
     * While false, onFrame skips all of its updates; only the tick clamp and super.onFrame still
     * run.
     */
    public boolean active;
    /**
     * Marker binder for the active ticker. Its sprites stay null until onFrame has loaded its
     * archive, and draw skips the marker while they are null.
     */
    private ViewBinder monster;
    /**
     * Effect layer, drawn in three passes: layers 0 and 1 before the entities and layer 2 after
     * everything else. onFrame advances it only while the game clock runs.
     */
    private EffectLayer effects;
    /**
     * Toolbar whose three button sprites are drawn and positioned only while its activeIndex is
     * not -1.
     */
    private Toolbar toolbar;

    /**
     * Traffic marker layer. It is registered as a clock listener in update and removed in release;
     * draw paints its flagged points.
     */
    private VehicleTracker trafficLayer;
    // Milliseconds since the scene node was last refreshed.
    private int elapsedTime;

    public CityScreen(ScreenBase owner)
    {
        // Creates the view, service checker and tile drawer, marks itself
        // active, plus the marker binder, effect layer, toolbar and traffic
        // layer.
        super();
        viewport = new MapView(owner);
        services = new ServiceChecker();
        mapLayer = new TileDrawer();
        active = true;
        monster = new ViewBinder();
        effects = new EffectLayer();
        // The toolbar and the traffic layer get the same viewport, so their screen positions
        // follow the same scroll.
        toolbar = new Toolbar(viewport);
        trafficLayer = new VehicleTracker(viewport);
    }

    public final void draw(Graphics2 g)
    {
        // Draws the visible tiles, effects, buildings and units in depth
        // order, then the ticker marker, toolbar, traffic markers and the
        // build cursor on top.
        Element node = this.mapNode;
        // The node rectangle is intersected below with the current graphics clip, so map drawing
        // stays inside both.
        short left = node.x;
        short top = node.y;
        short nodeWidth = node.width;
        short nodeHeight = node.height;
        if (!this.mapLayer.isMapReady()) {
            // Until the map archive is ready, a black 240x320 fill replaces the map; super.draw
            // still runs afterwards.
            g.fillRect((short) 0, (short) 0, (short) 240, (short) 320, 0, 0, 0);
        } else {
            short clipX = g.clipX;
            short clipY = g.clipY;
            short clipWidth = g.clipWidth;
            short clipHeight = g.clipHeight;
            int clipRight = clipX + clipWidth;
            int right = left + nodeWidth;
            int clipBottom = clipY + clipHeight;
            int bottom = top + nodeHeight;
            // Clip intersection example: node x 0, width 240 and clip x 10, width 100 give left 10
            // and right 110, so the visible width is 100.
            if (clipX > left) {
                left = clipX;
            }
            if (clipY > top) {
                top = clipY;
            }
            if (clipRight < right) {
                right = clipRight;
            }
            if (clipBottom < bottom) {
                bottom = clipBottom;
            }
            short visibleWidth = (short) (right - left);
            short visibleHeight = (short) (bottom - top);
            // An empty intersection skips every map, entity and overlay pass but still reaches
            // super.draw.
            if (visibleWidth > 0 && visibleHeight > 0) {
                g.setClip(left, top, visibleWidth, visibleHeight);
                int scrollX = this.viewport.posX >> 16;
                int scrollY = this.viewport.posY >> 16;
                TileDrawer tiles = this.mapLayer;
                Element panel = tiles.panel;
                // The panel rectangle is widened by one pixel on each side and filled dark grey,
                // so gaps between tiles show that colour rather than stale pixels.
                int panelLeft = panel.x - 1;
                int panelTop = panel.y - 1;
                int panelRight = panel.x + panel.width + 1;
                int panelBottom = panel.y + panel.height + 1;
                g.fillRect((short) panelLeft, (short) panelTop, (short) (panel.width + 1), (short) (panel.height + 1), 10, 10, 10);
                // In the isometric grid the smallest column lies at the top-left corner, the
                // smallest row at the top-right, the largest column at the bottom-right and the
                // largest row at the bottom-left. Each bound is widened by one or two tiles, so
                // partly visible edge tiles are still drawn.
                int firstCol = TileDrawer.columnAt(scrollX + panelLeft, scrollY + panelTop) - 1;
                int firstRow = TileDrawer.rowAt(scrollX + panelRight, scrollY + panelTop) - 1;
                int lastCol = TileDrawer.columnAt(scrollX + panelRight, scrollY + panelBottom) + 1;
                int lastRow = TileDrawer.rowAt(scrollX + panelLeft, scrollY + panelBottom) + 2;
                // The range is clamped to columns 0 to 251 and rows 0 to 167, the index bounds
                // this loop allows.
                if (firstCol < 0) {
                    firstCol = 0;
                }
                if (firstRow < 0) {
                    firstRow = 0;
                }
                if (lastCol >= 252) {
                    lastCol = 251;
                }
                if (lastRow >= 168) {
                    lastRow = 167;
                }
                // Reserved tiles first, then the rest on top.
                for (int row = firstRow; row <= lastRow; row++) {
                    for (int col = firstCol; col <= lastCol; col++) {
                        if (tiles.tileMap.isReserved(col, row)) {
                            tiles.drawTile(g, col, row, scrollX, scrollY);
                        }
                    }
                }
                // The second pass paints every non-reserved tile after all reserved ones, so where
                // they overlap the non-reserved tiles end up on top.
                for (int row = firstRow; row <= lastRow; row++) {
                    for (int col = firstCol; col <= lastCol; col++) {
                        if (!tiles.tileMap.isReserved(col, row)) {
                            tiles.drawTile(g, col, row, scrollX, scrollY);
                        }
                    }
                }
                // The clip is reset so that effects, entities and overlays can extend beyond the
                // node rectangle; the original clip is restored at the end of draw.
                g.resetClip();
                this.effects.draw(g, scrollX, scrollY, (byte) 0);
                this.effects.draw(g, scrollX, scrollY, (byte) 1);
                BuildingRenderer cursor = this.overlay;
                MapView view = this.viewport;
                ServiceChecker checker = this.services;
                CityManager city = checker.city;
                int viewX = view.posX >> 16;
                int viewY = view.posY >> 16;
                // When the walk reaches the tool's target entity, cursor layer 0 is drawn just
                // before it, so that entity is painted over the cursor.
                BuildTool tool = BuildTool.current();
                Entity selected = tool.target;
                // The shared entity cursor is pointed back at the head of the city's sorted list
                // and its current entry cleared, so each frame walks every entity from the start.
                // Entities later in the list overdraw earlier ones.
                NodeIterator iterator = checker.entityCursor.data;
                LinkedSortList sortedList = city.entities.list;
                iterator.list = sortedList;
                iterator.next = sortedList.head;
                iterator.current = null;
                while (checker.entityCursor.data.hasNext()) {
                    Entity entity = (Entity) checker.entityCursor.data.next();
                    short tileX = entity.x;
                    short tileY = entity.y;
                    // Isometric projection: each tile is 28x14 pixels.
                    int screenX = tileX * 14 - tileY * 14 - (view.posX >> 16);
                    // Example with the view at 0: tile (10, 4) maps to screenX 140 - 56 = 84 and
                    // screenY 70 + 28 = 98.
                    int screenY = tileX * 7 + tileY * 7 - (view.posY >> 16);
                    short scrollLeft = view.view.getScrollX();
                    short scrollTop = view.view.getScrollY();
                    // An entity is kept when its projected point lies inside the view widened by
                    // 69 pixels left and right, 7 pixels above the top edge and 103 pixels below
                    // the bottom edge.
                    boolean onScreen = screenX + 69 >= scrollLeft && screenY + 7 >= scrollTop
                            && screenX - 69 <= scrollLeft + view.view.width - 1
                            && screenY - 103 <= scrollTop + view.view.height - 1;
                    if (!onScreen) {
                        continue;
                    }
                    boolean hidesCursor = false;
                    if (entity.isBuilding()) {
                        CityBuilding building = (CityBuilding) entity;
                        // Only buildings whose type-table value at index 20 reads 1 take part in
                        // the see-through test.
                        if (building.typeTable.readValue(building.type, 20, false, false) == 1) {
                            // The footprint spans from the west corner, x minus (size - 1), to the
                            // east corner, and overhang is the sprite height above the footprint
                            // diamond. Example, size 2 at (5, 5) with view 0: footLeft -14,
                            // footTop 63, footRight 42, footHeight 21. A sprite 60 pixels tall
                            // gives an overhang of 39.
                            int baseX = entity.x - (entity.getSize() - 1);
                            short baseY = entity.y;
                            int footLeft = baseX * 14 - baseY * 14 - viewX;
                            int footTop = baseX * 7 + baseY * 7 - viewY;
                            int footRight = (entity.x + 1) * 14 - (entity.y - entity.getSize()) * 14 - viewX;
                            int footHeight = (entity.x + 1) * 7 + (entity.y + 1) * 7 - viewY - footTop;
                            int overhang = checker.buildingSprites.getSpriteHeight(building.type) - footHeight;
                            if (overhang < 0) {
                                overhang = 0;
                            }
                            // Only a building with a larger tile y than the cursor counts as in
                            // front. The cursor's dirty rectangle is shrunk by 7 pixels on every
                            // side before the overlap test.
                            boolean inFront = entity.y > tool.getY();
                            // A building in front of the cursor that covers it is drawn see-through.
                            if (inFront && overhang > 0 && StatsTracker.intersects((short) footLeft, (short) (footTop - overhang),
                                    (short) (footRight - footLeft), (short) overhang, (short) (cursor.dirtyX + 7),
                                    (short) (cursor.dirtyY + 7), (short) (cursor.dirtyWidth - 14),
                                    (short) (cursor.dirtyHeight - 14))) {
                                hidesCursor = true;
                            }
                        }
                    }
                    if (entity == selected) {
                        cursor.draw(g, viewX, viewY, (byte) 0);
                    }
                    // Same projection as above but with the shifted camera values. The -98 and
                    // -286 shifts below are the sprite anchor offset used for every building,
                    // unit, cursor and marker sprite in this class.
                    int drawX = entity.x * 14 - entity.y * 14 - viewX;
                    int drawY = entity.x * 7 + entity.y * 7 - viewY;
                    // Units draw from the unit cell data's tile set. The frame is the unit kind
                    // when it is 0 to 3 and -1 otherwise, and the sprite is drawn only if
                    // WorldUtils.overlaps reports it touches the scene widget. The continue skips
                    // all building code.
                    if (entity.isUnit()) {
                        byte kind = ((UnitTile) entity).kind;
                        CellData cells = checker.trees;
                        SpriteSheet unitSprites = cells.tileSet;
                        byte frame = -1;
                        if (kind >= 0 && kind <= 3) {
                            frame = kind;
                        }
                        int spriteX = drawX - 98;
                        int spriteY = drawY - 286;
                        if (WorldUtils.overlaps(unitSprites, frame, cells.widget, spriteX, spriteY)) {
                            unitSprites.draw(frame, g, (short) spriteX, (short) spriteY, (short) 255);
                            g.resetClip();
                        }
                        continue;
                    }
                    // dimmed passes the see-through decision as the last drawTile argument (1 when
                    // hidden, 0 otherwise).
                    boolean dimmed = hidesCursor;
                    CityBuilding building = (CityBuilding) entity;
                    SpriteManager manager = checker.buildingSprites;
                    byte type = building.type;
                    int spriteX = drawX - 98;
                    int spriteY = drawY - 286;
                    // A constructing building looks up its own sprite entry by linear search over
                    // spriteCount entries. Without a matching entry nothing is drawn for it this
                    // frame.
                    if (building.isConstructing()) {
                        if (manager.spriteCount > 0) {
                            BuildingView buildingView = null;
                            Element viewPanel = null;
                            for (int index = 0; index < manager.spriteCount; index++) {
                                if (manager.spriteEntries[index].building == building) {
                                    buildingView = manager.spriteEntries[index];
                                    viewPanel = manager.spritePanels[index];
                                    break;
                                }
                            }
                            if (viewPanel != null) {
                                // The building layer is drawn only for a visible panel, while the
                                // scaffold below is drawn whenever an entry was found.
                                if (viewPanel.isVisible()) {
                                    boolean collapsing = buildingView.lowering;
                                    byte viewType = buildingView.building.type;
                                    short panelX = viewPanel.x;
                                    // panelBase is the panel's bottom in screen space. Each raised
                                    // level of the animation adds 9 pixels of height (riseHeight).
                                    int panelBase = viewPanel.y - viewY + 305;
                                    short panelHeight = viewPanel.height;
                                    int riseHeight = buildingView.baseDepth * 9;
                                    int panelTopY = panelBase - panelHeight;
                                    int layerX = panelX - viewX - 98;
                                    int layerY = panelTopY - 286;
                                    // While lowering, the whole sprite is drawn without an extra
                                    // clip; while rising, only the risen part is clipped in.
                                    if (collapsing) {
                                        manager.drawTile(g, manager.typeSheets[viewType], 0, layerX, layerY, (byte) 0);
                                    } else {
                                        // Only the part that has already risen is shown.
                                        short savedX = g.clipX;
                                        short savedY = g.clipY;
                                        short savedWidth = g.clipWidth;
                                        short savedHeight = g.clipHeight;
                                        // Example, size 3 and baseDepth 4: riseHeight is 36 and
                                        // shownHeight is 14 + 29 = 43. The clip box therefore
                                        // starts 43 pixels above panelTopY, is 57 pixels tall and
                                        // 222 wide, and is then intersected with the saved clip.
                                        int shownHeight = (TerrainData.current().getSize(viewType) - 1) * 7 + (riseHeight - 7);
                                        short boxX = (short) layerX;
                                        int limitRight = savedX + savedWidth;
                                        int boxRight = boxX + 222;
                                        int limitBottom = savedY + savedHeight;
                                        short boxY = (short) (panelTopY - shownHeight);
                                        int boxBottom = boxY + (short) (shownHeight + 14);
                                        if (savedX > boxX) {
                                            boxX = savedX;
                                        }
                                        if (savedY > boxY) {
                                            boxY = savedY;
                                        }
                                        if (limitRight < boxRight) {
                                            boxRight = limitRight;
                                        }
                                        if (limitBottom < boxBottom) {
                                            boxBottom = limitBottom;
                                        }
                                        short boxWidth = (short) (boxRight - boxX);
                                        short boxHeight = (short) (boxBottom - boxY);
                                        if (boxWidth > 0 && boxHeight > 0) {
                                            g.setClip(boxX, boxY, boxWidth, boxHeight);
                                            manager.drawTile(g, manager.typeSheets[viewType], 0, layerX, layerY, (byte) 0);
                                        }
                                        // The saved clip is restored so that later sprites are not
                                        // limited to this building's box.
                                        g.setClip(savedX, savedY, savedWidth, savedHeight);
                                    }
                                }
                                BuildingView scaffold = buildingView;
                                int size = buildingView.building.getSize();
                                // Each risen level draws piece 2 along both back edges of the
                                // footprint, one level 9 pixels above the previous. Example: size
                                // 2 and baseDepth 3 give 3 x (2 + 2) = 12 renders.
                                for (int level = 0; level < scaffold.baseDepth; level++) {
                                    int levelOffset = -level * 9;
                                    for (int step = 0; step < size; step++) {
                                        scaffold.render(g, 2, (short) (scaffold.x - viewX + step * 14),
                                                (short) (scaffold.y - viewY - step * 7 + levelOffset));
                                    }
                                    for (int step = 0; step < size; step++) {
                                        scaffold.render(g, 2, (short) (scaffold.x - viewX - step * 14),
                                                (short) (scaffold.y - viewY - step * 7 + levelOffset));
                                    }
                                }
                                // While rising, a size-by-size grid of roof pieces caps the
                                // scaffold at its current height. It uses piece 1 when the entry
                                // is visible and its target depth is non-zero, otherwise piece 0.
                                if (!scaffold.lowering) {
                                    int roofOffset = -scaffold.baseDepth * 9;
                                    for (int row = 0; row < size; row++) {
                                        for (int col = 0; col < size; col++) {
                                            short x = (short) (scaffold.x - viewX + (-col * 14 + row * 14));
                                            short y = (short) (scaffold.y - viewY + (-col * 7 - row * 7) + roofOffset);
                                            int piece = scaffold.visible && scaffold.depth != 0 ? 1 : 0;
                                            scaffold.render(g, piece, x, y);
                                        }
                                    }
                                }
                                g.resetClip();
                            }
                        }
                        // Constructing buildings skip the planned, regular and finished drawing
                        // below.
                        continue;
                    }
                    // Buildings that are neither finished nor ruined are drawn here either as
                    // planned ghosts or as regular buildings with decorations.
                    if (!building.isFinished() && !building.isRuined()) {
                        if (building.isPlanned()) {
                            boolean dimPlanned = hidesCursor;
                            byte plannedType = building.type;
                            int layerHeight = manager.getSpriteHeight(plannedType);
                            short offsetY = manager.typeSheets[plannedType].getOffsetY(0);
                            // The pair (0, sprite height) is written into queueB's keyframes
                            // before queueB is ticked below. The vertical shift read from it
                            // therefore depends on this building type's height.
                            int[] progress = new int[2];
                            progress[0] = 0;
                            progress[1] = layerHeight;
                            SampleCodec.writeSlot(2, 4000, progress, manager.queueB.keyframes);
                            short savedX = g.getClipX();
                            short savedY = g.getClipY();
                            short savedWidth = g.clipWidth;
                            short savedHeight = g.clipHeight;
                            short boxX = savedX;
                            short boxY = savedY;
                            // The ghost's clip box starts at the sprite's top offset, is 222 wide
                            // and stops size * 7 pixels above the sprite's bottom. Example: height
                            // 100 and size 3 give a box 79 pixels tall, which is then intersected
                            // with the current clip.
                            short rectX = (short) spriteX;
                            short rectY = (short) (spriteY + offsetY);
                            short rectHeight = (short) (layerHeight - building.getSize() * 7);
                            int rectRight = rectX + 222;
                            int boxRight = savedX + savedWidth;
                            int rectBottom = rectY + rectHeight;
                            int boxBottom = savedY + savedHeight;
                            if (rectX > savedX) {
                                boxX = rectX;
                            }
                            if (rectY > savedY) {
                                boxY = rectY;
                            }
                            if (rectRight < boxRight) {
                                boxRight = rectRight;
                            }
                            if (rectBottom < boxBottom) {
                                boxBottom = rectBottom;
                            }
                            short boxWidth = (short) (boxRight - boxX);
                            short boxHeight = (short) (boxBottom - boxY);
                            if (boxWidth > 0 && boxHeight > 0) {
                                g.clipTo(boxX, boxY, boxWidth, boxHeight);
                                // The building's animation time drives queueC for the horizontal
                                // shift and queueB for the vertical shift of the ghost sprite.
                                int index = SpriteManager.getAnimationTime(building);
                                manager.queueC.onTick(index, 0);
                                manager.queueB.onTick(index, 0);
                                short shiftX = manager.queueC.getX();
                                short shiftY = manager.queueB.getY();
                                SpriteSheet layer = manager.typeSheets[building.type];
                                manager.drawTile(g, layer, 0, spriteX + shiftX, spriteY + shiftY, (byte) (dimPlanned ? 1 : 0));
                                g.clipTo(savedX, savedY, savedWidth, savedHeight);
                            }
                            // Construction frame around the footprint.
                            SpriteSheet frameSheet = manager.cellTileRed;
                            // The path track frame picks a group of eight frame pieces, base =
                            // frame * 8. Corners are base+5 (front), base+1 (back), base+3 (left)
                            // and base+7 (right); the other four are edge pieces. The fill piece
                            // is 81 on frame 9 and 80 otherwise.
                            manager.pathTile.onTick(SpriteManager.getAnimationTime(building), 0);
                            int frame = manager.pathTile.getX();
                            int base = frame << 3;
                            int fillPiece = frame == 9 ? 81 : 80;
                            int groundY = spriteY + 14;
                            int size = building.getSize();
                            // Example, size 3: reach is 28, the back corner sits 28 pixels above
                            // groundY and the side corners 14 pixels above it.
                            int backY = groundY - (size - 1) * 14;
                            int reach = (size - 1) * 14;
                            int leftX = spriteX - reach;
                            manager.drawTile(g, frameSheet, base + 5, spriteX, groundY, (byte) 0);
                            manager.drawTile(g, frameSheet, base + 1, spriteX, backY, (byte) 0);
                            int sideY = groundY - (size - 1) * 7;
                            manager.drawTile(g, frameSheet, base + 3, leftX, sideY, (byte) 0);
                            manager.drawTile(g, frameSheet, base + 7, spriteX + reach, sideY, (byte) 0);
                            // Each step adds one piece along each of the four edges. The inner
                            // loop covers the footprint with size * size fill pieces, for example
                            // 4 for size 2.
                            for (int step = 0; step < size; step++) {
                                int stepX = step * 14;
                                int stepY = step * 7;
                                int backEdgeY = backY + stepY;
                                int frontEdgeY = groundY - stepY;
                                manager.drawTile(g, frameSheet, base, spriteX + stepX, backEdgeY, (byte) 0);
                                manager.drawTile(g, frameSheet, base + 2, spriteX - stepX, backEdgeY, (byte) 0);
                                manager.drawTile(g, frameSheet, base + 4, spriteX - stepX, frontEdgeY, (byte) 0);
                                manager.drawTile(g, frameSheet, base + 6, spriteX + stepX, frontEdgeY, (byte) 0);
                                for (int cell = 0; cell < size; cell++) {
                                    manager.drawTile(g, frameSheet, fillPiece, spriteX + (cell - step) * 14,
                                            groundY - (step + cell) * 7, (byte) 0);
                                }
                            }
                            continue;
                        }
                        // A serviceable building of type 97 gets a fillTile2 frame chosen by its
                        // openSide under its main sprite.
                        if (building.isServiceable()) {
                            boolean isType97 = type == 97;
                            if (isType97 && building.type == 97) {
                                manager.drawTile(g, manager.fillTile2, building.openSide, spriteX, spriteY, (byte) (dimmed ? 1 : 0));
                            }
                        }
                        manager.drawTile(g, manager.typeSheets[type], 0, spriteX, spriteY, (byte) (dimmed ? 1 : 0));
                        // Leaving this labelled block jumps to the resetClip after it, skipping
                        // the remaining decoration choices.
                        decorations: {
                            // Overlays and animations apply only when isBuilding is false and the
                            // state is not 7. In every other case the code falls through to the
                            // drawSprite calls below.
                            if (!building.isBuilding()) {
                                if (building.state != 7) {
                                    if (building.isServiceable()) {
                                        boolean animated;
                                        // Type 90 always animates; any other type animates only
                                        // when the sprite manager lists it in its animated types.
                                        if (type != 90) {
                                            animated = manager.indexOfType(type) != -1;
                                        } else {
                                            animated = true;
                                        }
                                        if (animated) {
                                            byte currentType = building.type;
                                            if (currentType == 90) {
                                                // Type 90 adds an edgeTile frame taken from queueE
                                                // at the building's animation time.
                                                manager.queueE.onTick(SpriteManager.getAnimationTime(building), 0);
                                                int frame = manager.queueE.getX();
                                                manager.drawTile(g, manager.edgeTile, frame, spriteX, spriteY, (byte) (dimmed ? 1 : 0));
                                            }
                                            int index = SpriteManager.getAnimationTime(building);
                                            // Sparks are skipped while bit 15 of the animation
                                            // time is set.
                                            if (manager.indexOfType(currentType) != -1 && (index & 0x8000) == 0) {
                                                manager.sparkTrack.onTick(index, 0);
                                                int frame = manager.sparkTrack.getX();
                                                // The offsets list comes from resource object 142
                                                // plus the type's index and holds x,y pairs, one per
                                                // spark. Each spark's frame is shifted by its pair
                                                // index modulo 6: frame 4, pair 3 gives frame 1.
                                                // Sparks use mode 2 unless dimmed.
                                                int offsetsIndex = 142 + manager.indexOfType(currentType);
                                                IntArrayList offsets = (IntArrayList) manager.resources.source.getObjectAt(offsetsIndex);
                                                int pairCount = offsets.size() / 2;
                                                for (int pair = 0; pair < pairCount; pair++) {
                                                    int offsetX = offsets.items[pair << 1];
                                                    int sparkFrame = (frame + pair) % 6;
                                                    SpriteSheet sparks = manager.sparks;
                                                    int x = spriteX + offsetX;
                                                    int y = spriteY + offsets.items[(pair << 1) + 1];
                                                    manager.drawTile(g, sparks, sparkFrame, x, y, (byte) (dimmed ? 1 : 2));
                                                }
                                            }
                                            break decorations;
                                        }
                                    }
                                    // A pending building shows overlay 0 and/or 1 for each
                                    // deficiency it reports, raised by a quarter of its sprite
                                    // height.
                                    if (building.pending) {
                                        int lift = manager.getSpriteHeight(type) / 4;
                                        if (building.isDeficient((byte) 0)) {
                                            manager.drawOverlay((byte) 0, g, spriteX, spriteY - lift, dimmed);
                                        }
                                        if (building.isDeficient((byte) 1)) {
                                            manager.drawOverlay((byte) 1, g, spriteX, spriteY - lift, dimmed);
                                        }
                                    }
                                    break decorations;
                                }
                            }
                            // Sprites at least 90 pixels tall get two drawSprite calls. Example,
                            // height 120: half is 60, so they sit at spriteX + 4, spriteY - 66 and
                            // spriteX - 4, spriteY - 47. Shorter sprites get one call at spriteY -
                            // half + 13.
                            int layerHeight = manager.getSpriteHeight(type);
                            int half = layerHeight / 2;
                            if (layerHeight >= 90) {
                                manager.drawSprite(g, building, spriteX + 4, spriteY - half - 6, dimmed);
                                manager.drawSprite(g, building, spriteX - 4, spriteY - half + 13, dimmed);
                            } else {
                                manager.drawSprite(g, building, spriteX, spriteY - half + 13, dimmed);
                            }
                        }
                        g.resetClip();
                        continue;
                    }
                    // Finished or ruined: ground tiles over the whole footprint.
                    int size = building.getSize();
                    SpriteSheet rubble = manager.mainTile;
                    for (int row = 0; row < size; row++) {
                        for (int col = 0; col < size; col++) {
                            // The frame (col * 7 + row * 11) & 3 varies the four ground pieces
                            // across the footprint; for example col 1, row 2 gives 29 & 3 = 1.
                            rubble.draw(col * 7 + row * 11 & 3, g, (short) (spriteX - (col * 14 - row * 14)),
                                    (short) (spriteY - (col * 7 + row * 7)), (short) 255);
                        }
                    }
                }
                // Animated marker of the active ticker.
                ViewBinder binder = this.monster;
                boolean hasModel = binder.sprites != null;
                Ticker ticker;
                // The marker is drawn only after its sprites are loaded and while the placement
                // task is a ticker of kind 1.
                if (hasModel && (ticker = Game.getInstance().placement.task) != null && ticker.kind == 1) {
                    ScaledBounds bounds = ticker.target;
                    int markerX = bounds.x - scrollX - 98;
                    int markerY = bounds.y - scrollY - 286;
                    PixelBuffer2 animation = binder.middleAnimation;
                    // deltaX is the time into the ticker. The first 300 use the start animation,
                    // the last 300 before endX use the end animation, and the rest use the middle
                    // one. Example, endX 2000: elapsed 1800 selects the end animation.
                    int elapsed = bounds.deltaX;
                    if (elapsed <= 300) {
                        animation = binder.startAnimation;
                    } else if (elapsed >= bounds.endX - 300) {
                        animation = binder.endAnimation;
                    }
                    animation.onTick(elapsed, 0);
                    int frame = animation.getX();
                    binder.sprites.draw(frame, g, (short) markerX, (short) markerY, (short) 255);
                }
                // Toolbar buttons are drawn after the entities so they stay on top of the map.
                Toolbar bar = this.toolbar;
                if (bar.activeIndex != -1) {
                    for (int i = 0; i < 3; i++) {
                        bar.sprites[i].draw(g);
                    }
                }
                VehicleTracker tracker = this.trafficLayer;
                // Traffic markers are hidden while the links view is showing.
                if (!((GameMain) simcitydeluxe.game.main).state.links.isShowing()) {
                    int trackerX = tracker.viewport.posX >> 16;
                    int trackerY = tracker.viewport.posY >> 16;
                    // Layer 0 uses bufferA and layer 1 uses bufferB. A point is drawn in a layer
                    // when its bit is set in that layer's grid, at the point minus the tracker's
                    // scroll.
                    for (int layer = 0; layer < 2; layer++) {
                        BitArray grid = tracker.lacking[layer];
                        byte layerIndex = (byte) layer;
                        for (int point = 0; point < tracker.count; point++) {
                            if (grid.getBit(point)) {
                                short pointX = tracker.points[point][0];
                                int y = tracker.points[point][1] - trackerY;
                                int x = pointX - trackerX;
                                SpriteSheet marker;
                                if (layerIndex == 0) {
                                    marker = tracker.bufferA;
                                } else {
                                    marker = tracker.bufferB;
                                }
                                marker.draw(0, g, (short) x, (short) y, (short) 255);
                            }
                        }
                    }
                }
                // Cursor layer 0 is drawn here only when the target is null or not a building.
                // Otherwise the entity pass already drew it just before the target. Layer 1 and
                // effect layer 2 always go on top.
                Entity target = BuildTool.current().target;
                if (target == null || !target.isBuilding()) {
                    this.overlay.draw(g, scrollX, scrollY, (byte) 0);
                }
                this.overlay.draw(g, scrollX, scrollY, (byte) 1);
                this.effects.draw(g, scrollX, scrollY, (byte) 2);
                // The clip saved at the start of the map pass is put back before super.draw.
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        }
        // super.draw runs on every path, so it draws over the map, or over the black fill when the
        // map is not ready.
        super.draw(g);
    }

    public final void onFrame(int total, int ticks)
    {
        // Update loop: advances building sprites, the view, the cursor
        // animation, effects, toolbar and ticker marker.
        if (ticks > 500) {
            // Clamping means a long stall advances every timer and animation by at most 500 ms in
            // one frame.
            ticks = 500;
        }
        // The base panel only advances once the service sprites are loaded.
        if (this.services.isLoaded()) {
            super.onFrame(total, ticks);
        }
        if (this.active) {
            ServiceChecker serviceChecker = this.services;
            SpriteManager transport = serviceChecker.buildingSprites;
            // Buildings in state 2 get a sprite entry at their projected position and move to
            // state 3 with their counters reset, so each one is added only once.
            ObjectList buildings = CityManager.getInstance().allBuildings;
            int count = buildings.size;
            for (int i = 0; i < count; i++) {
                CityBuilding building = (CityBuilding) buildings.get(i);
                if (building.state == 2) {
                    short tileX = building.x;
                    short tileY = building.y;
                    transport.addSprite(tileX * 14 - tileY * 14, tileX * 7 + tileY * 7, building);
                    building.stepCounter = 0;
                    building.workTicks = 0;
                    building.elapsedTicks = 0;
                    building.state = 3;
                }
            }
            // Entries are checked only while the game is active. The index is not advanced after
            // removeSprite, so the same index is examined again on the next pass.
            if (Game.getInstance().isActive() && transport.spriteCount > 0) {
                int i = 0;
                while (i < transport.spriteCount) {
                    CityBuilding building = null;
                    // An entry is dropped when no building is found at its stored tile or that
                    // building's state is 0.
                    Entity entity = CityManager.getInstance().findEntityAt(transport.spriteEntries[i].buildingX, transport.spriteEntries[i].buildingY);
                    if (entity != null && entity.isBuilding()) {
                        building = (CityBuilding) entity;
                    }
                    if (building != null && building.state != 0) {
                        BuildingView view = transport.spriteEntries[i];
                        byte state = view.building.state;
                        // States 4 and 5 advance the rise animation; state 5 switches the entry to
                        // lowering.
                        if (state == 4 || state == 5) {
                            view.visible = true;
                            view.elapsed += ticks;
                            if (view.building.state == 5) {
                                view.lowering = true;
                            }
                            // Raise or lower the building by one level every 350 ms.
                            if (view.elapsed > 350) {
                                // Example: rising with baseDepth 2 and target depth 5, after more
                                // than 350 ms baseDepth becomes 3, and it never goes past depth.
                                // Lowering stops at 0. elapsed is reset to 0, so any time beyond
                                // 350 is discarded.
                                int depth;
                                if (view.lowering) {
                                    depth = view.baseDepth - 1;
                                    if (depth < 0) {
                                        depth = 0;
                                    }
                                } else {
                                    depth = view.baseDepth + 1;
                                    if (view.depth < depth) {
                                        depth = view.depth;
                                    }
                                }
                                view.baseDepth = depth;
                                view.elapsed = 0;
                            }
                        }
                        // A lowering entry that has reached depth 0 is removed, which ends its
                        // scaffold drawing.
                        if (view.lowering && view.baseDepth == 0) {
                            transport.removeSprite(i);
                            continue;
                        }
                        i++;
                        continue;
                    }
                    transport.removeSprite(i);
                }
                // The sprite manager's panel (the scene node) is relaid after the entry changes.
                transport.cursorPanel.refreshLayout();
            }
            // The camera moves before the cursor math, so the dirty rectangle uses this frame's
            // scroll.
            this.viewport.update(ticks);
            BuildingRenderer cursor = this.overlay;
            int scrollX = this.viewport.posX >> 16;
            int scrollY = this.viewport.posY >> 16;
            BuildTool tool = cursor.tool;
            int col = tool.getX();
            int row = tool.getY();
            int screenX = col * 14 - row * 14 - scrollX - 98;
            int screenY = col * 7 + row * 7 - scrollY - 286;
            SpriteSheet cursorSprite = cursor.sprites;
            // spanX and spanY are max(size - 1, 0) and the negative spans are min(size - 1, 0).
            // With size 3 this gives spans of 2 and negative spans of 0.
            int spanX = tool.getSize() - 1;
            if (spanX < 0) {
                spanX = 0;
            }
            int spanY = tool.getSize() - 1;
            if (spanY < 0) {
                spanY = 0;
            }
            int negSpanX = tool.getSize() - 1;
            if (negSpanX > 0) {
                negSpanX = 0;
            }
            int negSpanY = tool.getSize() - 1;
            if (negSpanY > 0) {
                negSpanY = 0;
            }
            // The dirty rectangle covers the cursor footprint's four corners via isoX and isoY
            // plus the sheet's frame offsets, padded by 5 pixels. draw shrinks it by 7 pixels for
            // the see-through test.
            short boundsX = (short) (screenX + BuildingRenderer.isoX(spanX, negSpanY) + cursorSprite.getOffsetX(2) - 5);
            short boundsY = (short) (screenY + BuildingRenderer.isoY(spanX, spanY) + cursorSprite.getOffsetY(1) - 5);
            short boundsWidth = (short) (screenX + BuildingRenderer.isoX(negSpanX, spanY) + cursorSprite.getOffsetX(0) + cursorSprite.frameData[2] - boundsX + 5);
            short boundsHeight = (short) (screenY + BuildingRenderer.isoY(negSpanX, negSpanY) + cursorSprite.getOffsetY(3) + cursorSprite.frameData[27] - boundsY + 5);
            cursor.dirtyX = boundsX;
            cursor.dirtyY = boundsY;
            cursor.dirtyWidth = boundsWidth;
            cursor.dirtyHeight = boundsHeight;
            BuildTool cursorTool = cursor.tool;
            // Blinking takes precedence: 2 frames at 250 ms each. Animating alone uses 16 frames
            // at 50 ms each. After each period the frame advances and wraps to 0.
            if (cursorTool.isBlinking() || cursorTool.isAnimating()) {
                int period;
                int frames;
                if (cursorTool.isBlinking()) {
                    period = 250;
                    frames = 2;
                } else {
                    period = 50;
                    frames = 16;
                }
                cursor.blinkTimer += ticks;
                if (cursor.blinkTimer >= period) {
                    cursor.blinkTimer = 0;
                    cursor.frame++;
                }
                if (cursor.frame >= frames) {
                    cursor.frame = 0;
                }
            }
            // The pulse cycles through 4 frames of 150 ms while the cursor needs its overlay.
            if (cursor.needsOverlay()) {
                cursor.pulseTimer += ticks;
                if (cursor.pulseTimer >= 150) {
                    cursor.pulseTimer = 0;
                    cursor.pulseFrame++;
                    if (cursor.pulseFrame >= 4) {
                        cursor.pulseFrame = 0;
                    }
                }
            }
            elapsedTime += ticks;
            // proceed is true at most once per 75 ms window. It refreshes the scene node and is
            // also passed to the effect updates.
            boolean proceed = elapsedTime > 75;
            if (proceed) {
                elapsedTime = 0;
                mapNode.refreshLayout();
            }
            EffectLayer effectLayer = this.effects;
            UnitManager units = UnitManager.current();
            // Effects for units and crossing units advance only while the game clock speed is not
            // 0.
            if (Game.getInstance().clock.speed != 0) {
                effectLayer.update(units.units, units.size, proceed, ticks);
                effectLayer.update(units.crossers.entries, units.crossers.count, proceed, ticks);
            }
            Toolbar bar = this.toolbar;
            if (bar.activeIndex != -1) {
                // The toolbar keeps a world position (588, 1470 set in update); subtracting the
                // scroll gives the screen position of all three buttons.
                int barX = bar.posX - (bar.viewport.posX >> 16);
                int barY = bar.posY - (bar.viewport.posY >> 16);
                for (int i = 0; i < 3; i++) {
                    bar.sprites[i].setPosition((short) barX, (short) barY);
                }
            }
            // Loads the ticker marker sprites once a ticker of kind 1 is active.
            ViewBinder binder = this.monster;
            boolean hasModel = binder.sprites != null;
            Ticker ticker;
            // The marker archive is requested once and polled on later frames. GameAccess is made
            // visible while waiting and hidden again after binding.
            if (!hasModel && (ticker = Game.getInstance().placement.task) != null && ticker.kind == 1) {
                boolean loaded = binder.archive != null && binder.archive.isLoaded();
                if (!loaded) {
                    GameAccess.getInstance().setVisible(true);
                    if (binder.archive == null) {
                        binder.archive = ImageCache.getEntry(884763);
                    }
                } else {
                    // Object 0 holds the marker sheet; objects 1 to 3 hold the frame tables for
                    // the start, middle and end animations.
                    ObjectGraphReader source = binder.archive.source;
                    binder.sprites = (SpriteSheet) source.getObjectAt(0);
                    short[] startFrames = (short[]) source.getObjectAt(1);
                    binder.bindData(binder.startAnimation, startFrames);
                    short[] middleFrames = (short[]) source.getObjectAt(2);
                    binder.bindData(binder.middleAnimation, middleFrames);
                    short[] endFrames = (short[]) source.getObjectAt(3);
                    binder.bindData(binder.endAnimation, endFrames);
                    GameAccess.getInstance().setVisible(false);
                }
            }
            TileMap map = TileMap.getCurrent();
            // The modified flag is consumed here, so each tile map change triggers one extra
            // layout refresh.
            if (map.modified) {
                map.modified = false;
                mapNode.refreshLayout();
            }
        }
    }

    public final void initRenderState()
    {
        // Requests the tile, building, unit, toolbar, effect and screen
        // archives.
        super.initRenderState();
        TileDrawer tiles = this.mapLayer;
        // Each getEntry call here is paired with a release in release or clearResources. resources
        // and spriteResources are requested separately for the same archive and released
        // separately.
        tiles.map = ImageCache.getEntry(458766);
        ServiceChecker serviceChecker = this.services;
        CityManager city = CityManager.getInstance();
        // draw reads the city from the service checker, so it needs this assignment.
        serviceChecker.city = city;
        SpriteManager transport = serviceChecker.buildingSprites;
        transport.resources = ImageCache.getEntry(425997);
        transport.spriteResources = ImageCache.getEntry(425997);
        serviceChecker.trees.tile = ImageCache.getEntry(557073);
        this.toolbar.archive = ImageCache.getEntry(917532);
        this.effects.archive = ImageCache.getEntry(491535);
        this.resourceBundle = ImageCache.getEntry(1277991);
    }

    public final boolean isReady()
    {
        // True iff super.isReady() and map-drawer ready and
        // services serviced and toolbar archive and effect archive
        // and resourceBundle playing.
        return super.isReady() && this.mapLayer.isMapReady() && this.services.isLoaded() && this.toolbar.archive != null && this.toolbar.archive.isLoaded() && this.effects.archive != null && this.effects.archive.isLoaded() && this.resourceBundle.isLoaded();
    }

    public final void loadResources()
    {
        // Binds the map tiles, building sprites and animation tables,
        // unit sprites, toolbar buttons, traffic markers and the screen's
        // scene node and cursor sprites.
        super.loadResources();
        TileDrawer tiles = this.mapLayer;
        ObjectGraphReader tileSource = tiles.map.source;
        // Objects 0 to 18 of the tile archive become the drawer's 19 tile sheets.
        for (int i = 0; i < 19; i++) {
            tiles.tileSprites[i] = (SpriteSheet) tileSource.getObjectAt(i);
        }
        ServiceChecker serviceChecker = this.services;
        SpriteManager transport = serviceChecker.buildingSprites;
        ObjectGraphReader source = transport.resources.source;
        // Sheets 0 to 126 are indexed by building type, so draw's typeSheets[type] lookups need
        // type values 0 to 126.
        for (int i = 0; i < 127; i++) {
            transport.typeSheets[i] = (SpriteSheet) source.getObjectAt(i);
        }
        transport.overlayTile = (SpriteSheet) source.getObjectAt(127);
        transport.overlayTileAlt = (SpriteSheet) source.getObjectAt(128);
        ListenerBase clock = transport.clock;
        // Each animation track is attached to its parent with a track value (1 or 7), gets its
        // keyframe table, and is then attached to the shared clock with its track.
        short[] queueCFrames = (short[]) source.getObjectAt(132);
        PixelBuffer2 queueC = transport.queueC;
        queueC.attach(queueC.parent, 1);
        queueC.keyframes = queueCFrames;
        queueC.attach(clock, queueC.track);
        short[] queueBFrames = (short[]) source.getObjectAt(131);
        PixelBuffer2 queueB = transport.queueB;
        queueB.attach(queueB.parent, 1);
        queueB.keyframes = queueBFrames;
        queueB.attach(clock, queueB.track);
        transport.fillTile = (SpriteSheet) source.getObjectAt(129);
        short[] cellFrames = (short[]) source.getObjectAt(130);
        PixelBuffer2 cellTile = transport.cellTile;
        cellTile.attach(cellTile.parent, 7);
        cellTile.keyframes = cellFrames;
        cellTile.attach(clock, cellTile.track);
        transport.cellTileRed = (SpriteSheet) source.getObjectAt(133);
        short[] pathFrames = (short[]) source.getObjectAt(134);
        PixelBuffer2 pathTile = transport.pathTile;
        pathTile.attach(pathTile.parent, 7);
        pathTile.keyframes = pathFrames;
        pathTile.attach(clock, pathTile.track);
        transport.edgeTile = (SpriteSheet) source.getObjectAt(137);
        short[] queueEFrames = (short[]) source.getObjectAt(138);
        PixelBuffer2 queueE = transport.queueE;
        queueE.attach(queueE.parent, 7);
        queueE.keyframes = queueEFrames;
        queueE.attach(clock, queueE.track);
        transport.sparks = (SpriteSheet) source.getObjectAt(139);
        short[] queueFFrames = (short[]) source.getObjectAt(140);
        PixelBuffer2 queueF = transport.sparkTrack;
        queueF.attach(queueF.parent, 7);
        queueF.keyframes = queueFFrames;
        queueF.attach(clock, queueF.track);
        transport.sparkTypes = (IntArrayList) source.getObjectAt(141);
        transport.fillTile2 = (SpriteSheet) source.getObjectAt(150);
        // mainTile comes from an extra archive reference that is released at once while the sheet
        // itself is kept.
        ChannelState tileArchive = ImageCache.getEntry(425997);
        transport.mainTile = (SpriteSheet) tileArchive.source.getObjectAt(136);
        ImageCache.release(tileArchive);
        CellData cells = serviceChecker.trees;
        cells.tileSet = (SpriteSheet) cells.tile.source.getObjectAt(0);
        Toolbar bar = this.toolbar;
        ObjectGraphReader buttonSource = bar.archive.source;
        for (int i = 0; i < 3; i++) {
            bar.sprites[i] = (FrameSprite) buttonSource.getObjectAt(i);
        }
        bar.children = (ChildGroup) buttonSource.getObjectAt(3);
        VehicleTracker tracker = this.trafficLayer;
        // Traffic markers reuse building-archive objects 127 and 128, the same objects as
        // overlayTile and overlayTileAlt.
        ChannelState markerArchive = ImageCache.getEntry(425997);
        ObjectGraphReader markerSource = markerArchive.source;
        tracker.bufferA = (SpriteSheet) markerSource.getObjectAt(127);
        tracker.bufferB = (SpriteSheet) markerSource.getObjectAt(128);
        ImageCache.release(markerArchive);
        ObjectGraphReader bundleSource = resourceBundle.source;
        // The bundle must be loaded first, since draw, onFrame and update all use this scene node.
        mapNode = (SceneNode) bundleSource.getObjectAt(3);
        for (int i = 0; i < 7; i++) {
            sprites[i] = (SpriteSheet) bundleSource.getObjectAt(i + 5);
        }
        // The cursor renderer is created anew on every load, and release drops it again.
        this.overlay = new BuildingRenderer(sprites[0]);
        for (int i = 0; i < 4; i++) {
            SpriteSheet layer = (SpriteSheet) bundleSource.getObjectAt(i + 12);
            this.overlay.pieces[i] = layer;
        }
    }

    public final void update()
    {
        // Binds the tile map, creates or reuses sprites for the city's
        // buildings, hands the scene node to the drawers, registers the
        // toolbar and traffic layer and listens for input.
        super.update();
        mapLayer.tileMap = TileMap.getCurrent();
        SpriteManager transport = services.buildingSprites;
        // Entities are walked in list order while i tracks the sprite entries. A constructing
        // building matching the entry at i reuses it, with a fresh effect archive, renderer object
        // 135 and elapsed 0. Otherwise a new entry is added at its projected position.
        DataHolder holder = new DataHolder(CityManager.getInstance().entities);
        int i = 0;
        while (holder.data.hasNext()) {
            Entity entity = (Entity) holder.data.next();
            if (entity.isBuilding()) {
                CityBuilding building = (CityBuilding) entity;
                if (building.isConstructing()) {
                    boolean bound = false;
                    BuildingView view = transport.spriteEntries[i];
                    if (view != null && view.building == building) {
                        view.effect = ImageCache.getEntry(425997);
                        view.renderer = (SpriteSheet) view.effect.source.getObjectAt(135);
                        view.elapsed = 0;
                        bound = true;
                        i++;
                    }
                    if (!bound) {
                        short tileX = building.x;
                        short tileY = building.y;
                        transport.addSprite(tileX * 14 - tileY * 14, tileX * 7 + tileY * 7, building);
                    }
                }
            }
        }
        // The same scene node becomes the panel for tiles, building sprites, units, the viewport
        // and effects.
        mapLayer.panel = mapNode;
        SceneNode node = this.mapNode;
        ServiceChecker serviceChecker = services;
        serviceChecker.buildingSprites.cursorPanel = node;
        serviceChecker.trees.widget = node;
        viewport.view = mapNode;
        toolbar.posX = 588;
        toolbar.posY = 1470;
        // Both the toolbar and the traffic layer are registered with the game clock, and release
        // removes both.
        Game.getInstance().clock.listeners.add(toolbar);
        VehicleTracker tracker = trafficLayer;
        Game.getInstance().clock.listeners.add(tracker);
        tracker.rebuild();
        effects.mapNode = mapNode;
        // The screen joins the engine timeline; release and clearChildren leave it again.
        simcitydeluxe.game.main.timeline.addChild(this);
    }

    public final void release()
    {
        // Unregisters the listeners and drops every sprite and archive
        // reference.
        super.release();
        // The timeline is left before tiles are cleared. clearResources can still refresh the
        // scene node, because mapNode is nulled only further down.
        this.leaveTimeline();
        clearResources();
        ServiceChecker serviceChecker = services;
        SpriteManager transport = serviceChecker.buildingSprites;
        // All 300 slots are cleared regardless of spriteCount, and each entry's effect archive is
        // released.
        for (int i = 0; i < 300; i++) {
            transport.spritePanels[i] = null;
            if (transport.spriteEntries[i] != null) {
                BuildingView view = transport.spriteEntries[i];
                view.renderer = null;
                if (view.effect != null) {
                    ImageCache.release(view.effect);
                    view.effect = null;
                }
                transport.spriteEntries[i] = null;
            }
        }
        transport.spriteCount = 0;
        if (transport.spriteResources != null) {
            ImageCache.release(transport.spriteResources);
            transport.spriteResources = null;
        }
        transport.mainTile = null;
        transport.overlayTile = null;
        transport.overlayTileAlt = null;
        transport.fillTile = null;
        transport.cellTileRed = null;
        transport.edgeTile = null;
        transport.sparks = null;
        transport.fillTile2 = null;
        for (int i2 = 0; i2 < transport.typeSheets.length; i2++) {
            transport.typeSheets[i2] = null;
        }
        transport.cursorPanel = null;
        if (transport.resources != null) {
            ImageCache.release(transport.resources);
            transport.resources = null;
        }
        CellData cells = serviceChecker.trees;
        cells.tileSet = null;
        if (cells.tile != null) {
            ImageCache.release(cells.tile);
            cells.tile = null;
        }
        serviceChecker.city = null;
        ViewBinder binder = monster;
        binder.sprites = null;
        if (binder.archive != null) {
            ImageCache.release(binder.archive);
            binder.archive = null;
        }
        Toolbar bar = toolbar;
        // Game may already be gone when releasing, hence the null checks before removing
        // listeners.
        if (Game.getInstance() != null) {
            Game.getInstance().removeListener(bar);
        }
        for (int i3 = 0; i3 < bar.sprites.length; i3++) {
            bar.sprites[i3] = null;
        }
        if (bar.archive != null) {
            ImageCache.release(bar.archive);
            bar.archive = null;
        }
        bar.children = null;
        VehicleTracker tracker = trafficLayer;
        if (Game.getInstance() != null) {
            Game.getInstance().removeListener(tracker);
        }
        EffectLayer effectLayer = effects;
        UnitManager units = UnitManager.current();
        // Effect state on units is cleared only while a unit manager exists.
        if (units != null) {
            EffectLayer.clear(units.units, units.size);
            EffectLayer.clear(units.crossers.entries, units.crossers.count);
        }
        effectLayer.mapNode = null;
        if (effectLayer.archive != null) {
            ImageCache.release(effectLayer.archive);
            effectLayer.archive = null;
        }
        mapNode = null;
        viewport.view = null;
        this.overlay = null;
        for (int i4 = 0; i4 < 7; i4++) {
            sprites[i4] = null;
        }
        if (resourceBundle != null) {
            ImageCache.release(resourceBundle);
            resourceBundle = null;
        }
    }

    /**
     * Drops the tile drawer's sheets, map archive, panel and tile map, then relays the scene node
     * if one is still set. Used by release and clearChildren.
     */
    public final void clearResources()
    {
        TileDrawer tiles = this.mapLayer;
        for (int i = 0; i < tiles.tileSprites.length; i++) {
            tiles.tileSprites[i] = null;
        }
        if (tiles.map != null) {
            ImageCache.release(tiles.map);
            tiles.map = null;
        }
        tiles.map = null;
        tiles.panel = null;
        tiles.tileMap = null;
        // The refresh is skipped once release has nulled mapNode.
        if (mapNode != null) {
            mapNode.refreshLayout();
        }
    }

    /** The map node: popups and the message box attach to it. */
    public final SceneNode createRoot()
    {
        return mapNode;
    }

    public final void reset()
    {
        // Resetting only requests the archives again; loadResources must bind them before drawing
        // can use them.
        this.initRenderState();
    }

    /** The city is loaded again: the camera's path or shake stops. */
    public final void resetView()
    {
        // Both camera flags are cleared before stop is called.
        this.viewport.following = false;
        this.viewport.shaking = false;
        this.viewport.stop();
    }

    /** Leaves the engine's timeline and drops the map layer's tiles. */
    public final void clearChildren()
    {
        this.leaveTimeline();
        this.clearResources();
    }

    public final void setPaused(boolean paused)
    {
        // Shows the menu bar when resumed while the game is paused,
        // otherwise resets the menu bar's item group.
        if (!paused && Game.getInstance().isPaused()) {
            this.toolbar.show();
        } else {
            Toolbar bar = this.toolbar;
            if (bar.children != null) {
                ChildGroup items = bar.children;
                // Pausing zeroes the item group's total and marks it paused; a null group is left
                // untouched.
                items.total = 0;
                items.paused = true;
            }
        }
    }
}
