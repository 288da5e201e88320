/**
 * Sets up a city session in stages: start() records whether the game is new, a scenario or a
 * tutorial, sets stage to 0 and adds a forwarding widget to the timeline, and onFrame then runs
 * one stage per call once the image cache reports the needed entries ready. Stages 0–2 replace the
 * terrain tables, tile map, city model and Game and load their cache entries; stage 3 either
 * replays a save through loadState or generates a map and places scenario tiles, then scatters
 * unit tiles, sets up scenario goals, scans the map edges and picks the controller mode; stage 4
 * removes the widget and sends the closing commands. loadType, stage, restored and resumed carry
 * the choices from start() through the stages, and the release helpers hand cache entries back
 * before new ones are requested.
 */
public final class CityStartState extends InputAdapter {
    /**
     * Values of loadType; -1, set at construction and by reset(), means no session, so isModeNew,
     * isScenario and isTutorial are all false.
     */
    private static final byte MODE_NEW = 0;
    private static final byte MODE_SCENARIO = 1;
    private static final byte MODE_TUTORIAL = 2;
    public Game session;
    /**
     * Forwards frames to this object; start() adds it to the timeline and stage 4 removes it,
     * which is what stops onFrame from being driven.
     */
    private ForwardingWidget handler;
    public CityModel city;
    public SaveBuffer saveBuffer;
    public TileMap terrain;
    public TerrainData buildingTypes;
    public ViewState ui;
    public byte loadType = -1;
    public boolean continuable;
    /**
     * Copied from start()'s restore flag; stage 3 reads it to tell a fresh scenario map from a
     * resumed one, then clears it.
     */
    private boolean resumed;
    public PlacementTool playState;
    public TurnState tutorial;

    /**
     * Also copied from restore, but kept after loading; stage 3 uses it to choose loadState over
     * map generation and to reuse the saved controller mode.
     */
    public boolean restored;
    /**
     * 0 to 4 are loading stages; 5 means idle or finished, so onFrame matches no branch until
     * start() sets 0.
     */
    public byte stage = 5;
    /**
     * When set as stage 4 ends, command -88 is sent after -85 and the flag is cleared.
     */
    public boolean pendingCommand;
    public boolean dirty;

    /**
     * Scenario index used when a scenario starts without a save; a restored scenario takes
     * playState.selectedIndex instead.
     */
    public int chosenScenario;
    public boolean ready;

    /** Set by cheat 23: every building of the build menu is available */
    public boolean busy;

    /**
     * continuable starts true; the widget gets a back reference so the timeline's calls reach this
     * object.
     */
    public CityStartState(ViewState view) {
        ui = view;
        saveBuffer = new SaveBuffer();
        continuable = true;
        handler = new ForwardingWidget();
        handler.handler = this;
    }

    /**
     * isNew chooses MODE_NEW or MODE_SCENARIO, and a fresh (non-restored) start may switch to
     * MODE_TUTORIAL afterwards, so a tutorial is never treated as a scenario. playState must
     * already be set when the result is a scenario.
     */
    public final void start(boolean isNew, boolean restore) {
        ((GameMain) simcitydeluxe.game.main).release();
        if (!restore) {
            // Block 2 of slot 0 is the stream loadState reads and the hasSaved checks inspect; a
            // fresh start clears its flag.
            SaveData.current().slots[0].getBlock(2).setFlag(false);
        }
        ready = false;
        byte mode = isNew ? MODE_NEW : MODE_SCENARIO;
        loadType = mode;
        resumed = restore;
        restored = restore;
        tutorial = null;
        if (!restore) {
            DemandTracker tracker = DemandTracker.getInstance();
            if (((GameMain) simcitydeluxe.game.main).state.settings.mode == 1) {
                tracker.reset();
            }
            // Overrides the mode chosen from isNew, so isScenario below is false for a tutorial
            // even if isNew was false.
            if (((GameMain) simcitydeluxe.game.main).state.settings.isActive()) {
                tutorial = new TurnState();
                loadType = MODE_TUTORIAL;
            }
        }

        // A fresh scenario starts from chosenScenario; a restored one reuses
        // playState.selectedIndex, which loadState also copies into the target.
        if (isScenario()) {
            playState.target = new CityStatus();
            playState.target.selectedIndex = restore ? playState.selectedIndex : chosenScenario;
        }
        // Stage 0 makes the next frame start loading; GameAccess is shown now and hidden again at
        // stage 4.
        stage = 0;
        GameAccess.getInstance().setVisible(true);
        simcitydeluxe.game.main.timeline.addChild(handler);
    }

    /**
     * Drops the session and every held cache entry, then clears loadType, so all three mode checks
     * return false until the next start(). playState must be non-null here.
     */
    public final void reset() {
        session = null;
        releaseSaveData();
        releaseCityView();
        releaseTerrain();
        playState.reset();
        loadType = -1;
    }

    // Each call runs one loading stage once its resources are available.
    public final void onFrame(int time, int delta) {
        // A stage runs only when the city's road prototype entry and the terrain tables are
        // loaded, or those objects don't exist yet; requesting an entry in one stage thus makes
        // the next stage wait for it.
        boolean ready = (city == null
                || (city.roads.prototypeRecord != null && ImageCache.isReady(city.roads.prototypeRecord)))
                && (buildingTypes == null || buildingTypes.isReady());
        if (isScenario()) {
            // Scenarios also wait on playState, except at stage 0, which is the stage that creates
            // the scenario resource request.
            ready = ready && ((stage == 0)
                    || playState.isReady());
        }
        if (ready) {
            if (stage == 0) {
                // Releases the previous tables' cache entry before the new TerrainData requests
                // its own.
                releaseSaveData();
                buildingTypes = new TerrainData();
                // The entry is requested only if the new object does not already hold settings.
                if (buildingTypes.settings == null) {
                    buildingTypes.settings = ImageCache.getEntry(393228);
                }
                releaseTerrain();
                terrain = new TileMap();
                if (isScenario()) {
                    CityStatus status = playState.target;
                    // The scenario's resource key combines a fixed base with the scenario index;
                    // stage 3 reads element 1 of its data as the tile block.
                    status.resource = ImageCache.getEntry(ImageCache.combineKey(589842, status.selectedIndex));
                    status.data = status.resource.source;
                }
                stage = 1;
            } else if (stage == 1) {
                TerrainData data = buildingTypes;
                ObjectGraphReader entry = data.settings.source;
                // The settings graph is laid out by index: 0–11 fill typesByKind, 12–138 fill
                // typeRows 0–126 (index 12 goes to row 0, 138 to row 126), 139 is border and 140
                // is marker.
                for (int i = 0; i < 12; i++) {
                    data.typesByKind[i] = (IntArrayList) entry.getObjectAt(i);
                }
                for (int i = 12; i < 139; i++) {
                    data.typeRows[i - 12] = (IntArrayList) entry.getObjectAt(i);
                }
                data.border = (IntArrayList) entry.getObjectAt(139);
                data.marker = (IntArrayList) entry.getObjectAt(140);
                // The old city's road prototype entry is released first; requesting the new one
                // makes stage 2 wait until it has loaded.
                releaseCityView();
                city = new CityModel(terrain);
                city.roads.prototypeRecord = ImageCache.getEntry(524304);
                session = null;
                session = new Game();
                stage = 2;
            } else if (stage == 2) {
                // Runs only after the ready check saw the prototype entry loaded.
                city.roads.prototypeData = (IntArrayList) city.roads.prototypeRecord.source.getObjectAt(0);
                stage = 3;
            } else if (stage == 3) {
                byte[] scenarioTiles = null;
                int terrainType = -1;
                ByteStream stream = SaveData.current().slots[0].getBlock(2);
                // A restored city is rebuilt from the save block; otherwise the saved data is
                // cleared and a map is generated.
                if (restored) {
                    loadState(stream);
                } else {
                    saveBuffer.clearAll();
                    if (isScenario()) {
                        CityStatus status = playState.target;
                        scenarioTiles = ((ByteData) status.data.getObjectAt(1)).data;
                        // Scenario maps use a fixed seed of 22 plus the index, e.g. scenario 3
                        // gives seed 25; free cities draw a seed from RandomUtil.randomInt(0,
                        // 100). The flag passed to generate is true only for scenarios.
                        terrainType = 22 + status.selectedIndex;
                    }
                    TileMap map = terrain;
                    if (terrainType == -1) {
                        map.seed = RandomUtil.randomInt(0, 100);
                    } else {
                        map.seed = terrainType;
                    }
                    map.generate(map.seed, scenarioTiles != null);
                    city.initialize();

                    if (scenarioTiles != null) {
                        // The scenario stores a 32x32 block of tile codes placed at (110, 68).
                        CityModel model = CityModel.getInstance();
                        CityStartState mgr = ((GameMain) simcitydeluxe.game.main).state.cityStart;
                        BuildingGrid grid = model.grid;
                        RoadBuilder streets = model.roads;
                        // idx walks the block row by row, so idx = y * 32 + x; byte 33 is x 1, y 1
                        // and lands on tile (111, 69).
                        int idx = 0;
                        for (int y = 0; y < 32; y++) {
                            for (int x = 0; x < 32; x++) {
                                byte code = scenarioTiles[idx];
                                int posX = x + 110;
                                int posY = y + 68;

                                // Code 2 is a road; 6–45 are building types 88–127 (6 gives 88, 45
                                // gives 127); 3–5, 49–51 and 46–48 are zone kinds 0–2 of zone 2, 1
                                // and 0; any other code leaves the tile untouched.
                                if (code == 2) {
                                    streets.tryPlaceRoad(posX, posY);
                                } else if (code >= 6 && code <= 45) {
                                    mgr.build((byte) (code - 6 + 88), posX, posY, false);
                                } else {
                                    int zone = -1;
                                    byte kind = -1;
                                    switch (code) {
                                        case 3:
                                        case 4:
                                        case 5:
                                            zone = 2;
                                            kind = (byte) (code - 3);
                                            break;
                                        case 49:
                                        case 50:
                                        case 51:
                                            zone = 1;
                                            kind = (byte) (code - 49);
                                            break;
                                        case 46:
                                        case 47:
                                        case 48:
                                            zone = 0;
                                            kind = (byte) (code - 46);
                                            break;
                                    }
                                    if (kind != -1) {
                                        grid.addZone(kind, (byte) zone, posX, posY, 1, 1);
                                    }
                                }
                                idx++;
                            }
                        }
                        // Corner markers are rebuilt once, after every road of the block is
                        // placed.
                        streets.rebuildCornerMarkers();

                        // The three cursors are rewound by hand to their list heads, then each
                        // building's footprint is filled from its maxX/maxY corner downward
                        // wherever a 1x1 placement fits.
                        for (int cat = 0; cat < 3; cat++) {
                            NodeIterator iterator = grid.buildingCursors[cat];
                            iterator.current = null;
                            iterator.next = iterator.list.head;
                            int count = 0;
                            // Only scenario 7 gets a limit of 1; since count % 1 is always 0,
                            // every building there runs the vacancy pass below, while other
                            // scenarios skip it.
                            int limit = playState.target.selectedIndex == 7 ? 1 : 0;
                            while (iterator.hasNext()) {
                                Building building = (Building) iterator.next();
                                building.updateTargets(grid.planner);
                                for (int cellX = building.maxX; cellX > (building.maxX - building.width); cellX--) {
                                    for (int cellY = building.maxY; cellY > (building.maxY - building.height); cellY--) {
                                        if (building.canPlace(cellX, cellY, 1)) {
                                            byte zone = (byte) building.kind;
                                            byte kind = (byte) (building.densityLevel + 1);
                                            int maxSize = building.densityLevel + 1;

                                            // span and size are the tile's distance from the
                                            // footprint's low edges; the smallest of them and
                                            // densityLevel + 1 caps the size. For maxX 20, width 4
                                            // and cellX 18, span is 2; with a y distance of 3 and
                                            // density 2 (cap 3), the cap is 2, then
                                            // RandomUtil.randomInt(1, 2) picks the size.
                                            int span = cellX - (building.maxX - building.width);
                                            int size = cellY - (building.maxY - building.height);
                                            if (span < size) {
                                                size = span;
                                            }
                                            if (maxSize < size) {
                                                size = maxSize;
                                            }
                                            size = RandomUtil.randomInt(1, size);

                                            // Shrinks the random size until it fits, stopping at
                                            // 1, which the outer check already proved fits.
                                            while (size > 1 && !building.canPlace(cellX, cellY, size)) {
                                                size--;
                                            }

                                            TerrainData terrainData = TerrainData.current();
                                            boolean populatedNeighbor = building.hasPopulatedNeighbor(cellX, cellY);
                                            byte buildingType = terrainData.findType(zone, kind, size, Limits.intMax, populatedNeighbor);
                                            // -1 means no type matches zone, kind and size, and
                                            // the tile stays empty.
                                            if (buildingType != -1) {
                                                building.createBuilding(cellX, cellY, buildingType, false);
                                            }
                                        }
                                    }
                                }
                                if (limit > 0 && count % limit == 0) {
                                    building.updateTargets(grid.planner);
                                    NodeIterator iter2 = building.chainList.data;
                                    iter2.current = null;
                                    iter2.next = iter2.list.head;
                                    // Iterates building.chainList.data, the same iterator rewound
                                    // just above; cells with capacity 300 or more are set vacant.
                                    while (building.chainList.data.hasNext()) {
                                        CityBuilding cell = (CityBuilding) building.chainList.data.next();
                                        if (cell.getCapacity() >= 300) {
                                            cell.setVacant(true);
                                        }
                                    }
                                }
                                count++;
                            }
                        }
                    }
                }
                CityModel model = city;
                TileMap map = terrain;
                // Runs for generated and restored maps alike. Between 3 and 8 clusters are drawn
                // from map.random, each origin in 84 + [0, 78], 42 + [0, 78] with sides of 5 to
                // 25.
                int num = map.random.nextRandom((short) 3, (short) 8);
                for (int i = 0; i < num; i++) {
                    int x = 84 + map.random.nextRandom((short) 0, (short) 78);
                    int y = 42 + map.random.nextRandom((short) 0, (short) 78);
                    int w = map.random.nextRandom((short) 5, (short) 25);
                    int h = map.random.nextRandom((short) 5, (short) 25);
                    // Clips clusters to x 168 and y 126; an origin at x 160 with width 20 becomes
                    // width 8.
                    if (w > 168 - x) {
                        w = 168 - x;
                    }
                    if (h > 126 - y) {
                        h = 126 - y;
                    }
                    BuildingGrid grid = CityModel.getInstance().grid;
                    int cx = x + (w / 2);
                    int cy = y + (h / 2);
                    // A tile is filled when a draw from [0, distance + 2] falls below cr / 2, so
                    // tiles near the centre are likelier to get a unit. For w 10 and h 14, cr is 6
                    // and the draw must be under 3.
                    int cr = (w + h) / 4;
                    for (int i2 = 0; i2 < w; i2++) {
                        for (int j = 0; j < h; j++) {
                            int xx = x + i2;
                            int yy = y + j;
                            if (!TileMap.isInCentralZone(xx, yy)) {
                                int r = NetworkPlanner.manhattanDistance(xx, yy, cx, cy) + 2;
                                if (map.random.nextRandom((short) 0, (short) r) < cr / 2) {
                                    // The unit type is drawn before the emptiness checks, so each
                                    // qualifying tile consumes a random value even when nothing is
                                    // placed.
                                    byte unitType = (byte) map.random.nextRandom((short) 0, (short) 3);
                                    if (map.isAreaEmpty(xx, yy, 1)) {
                                        if (grid.getBuildingAt(xx, yy) == null) {
                                            model.map.addEntity(new UnitTile(unitType, xx, yy));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (isScenario()) {
                    PlacementTool state = playState;
                    // A scenario map is new unless start() was told to restore; existing is its
                    // negation, so the block below runs only for new maps.
                    boolean newMap = !resumed;
                    CityStatus status = state.target;
                    StatsTracker queue = state.queue;

                    state.selectedIndex = status.selectedIndex;
                    if (newMap) {
                        queue.clear();
                    }

                    status.apply(state.queue);
                    status.updateFlags(this.session.placement);
                    state.active = true;

                    byte stateId = (byte) state.target.selectedIndex;
                    boolean existing = !newMap;

                    if (!existing) {
                        queue.restore();
                        // Among the listed indices only 3 and 7 lock the queue and only 6 fills
                        // it; every other index leaves it as restored.
                        switch (stateId) {
                            case 0:
                            case 1:
                            case 2:
                            case 4:
                            case 5:
                            case 8:
                            default:
                                break;
                            case 3:
                            case 7:
                                queue.setLocked(true);
                                break;
                            case 6:
                                queue.fill();
                                break;
                        }
                    }

                    // A new scenario clears its result, takes the opening balance from stat 4 and
                    // advances the clock three periods, completing the next queue entry after the
                    // first.
                    if (newMap) {
                        state.results[state.target.selectedIndex] = 0;
                        Game.getInstance().budget.setBalance(state.target.readStat(4));
                        state.startTime = 0;
                        GameClock scheduler = Game.getInstance().clock;
                        scheduler.onTick();
                        scheduler.endPeriod();
                        queue.completeNext();
                        scheduler.onTick();
                        scheduler.endPeriod();
                        scheduler.onTick();
                        scheduler.endPeriod();
                    }
                }
                // Cleared so a later start without restore treats the scenario map as new.
                resumed = false;
                BuildTool tool = terrain.cursor;
                TileMap toolMap = tool.map;
                tool.moveTo(toolMap.cursorStartX, toolMap.cursorStartY);
                Game session = this.session;
                PlacementController pm = session.placement;
                // The placement controller joins the clock's listeners here, and budget and mode
                // controller follow at the end of this stage.
                Game.getInstance().clock.listeners.add(pm);
                UnitManager um = session.units;
                RoadBuilder streets = CityModel.getInstance().roads;

                // Find where the map edges are open on the left/right columns and top/bottom rows.
                TileMap tiles = TileMap.getCurrent();
                // Scans rows 42–125 of the left column (x 0) and right column (x 251) for the
                // first water tile; leftY stores the row plus 1 and rightY the row itself. The
                // loop ends after the row where the second one is found, and sides already set
                // (not -1) are not searched.
                boolean completeY = false;
                for (int locY = 42; locY < 126 && !completeY; locY++) {
                    if (um.leftY == -1 && TileCoord.isWater(tiles.getTile(0, locY))) {
                        if (um.rightY != -1) {
                            completeY = true;
                        }
                        um.leftY = locY + 1;
                    }
                    // Example: water first at row 50 on the right and row 60 on the left gives
                    // rightY 50 and leftY 61.
                    if (um.rightY == -1 && TileCoord.isWater(tiles.getTile(251, locY))) {
                        if (um.leftY != -1) {
                            completeY = true;
                        }
                        um.rightY = locY;
                    }
                }
                boolean completeX = false;
                // Same scan over columns 84–167 of the top row (y 0) and bottom row (y 167);
                // bottomX stores the column plus 1.
                for (int locX = 84; locX < 168 && !completeX; locX++) {
                    if (um.topX == -1 && TileCoord.isWater(tiles.getTile(locX, 0))) {
                        if (um.bottomX != -1) {
                            completeX = true;
                        }
                        um.topX = locX;
                    }
                    if (um.bottomX == -1 && TileCoord.isWater(tiles.getTile(locX, 167))) {
                        if (um.topX != -1) {
                            completeX = true;
                        }
                        um.bottomX = locX + 1;
                    }
                }
                um.roads = streets;
                // Restored cities resume the controller mode read by loadState; otherwise
                // tutorials use 22, scenarios 11 and free cities 0. restored is checked first.
                byte mode = 0;
                CityStartState state = ((GameMain) simcitydeluxe.game.main).state.cityStart;
                if (state.restored) {
                    mode = -1;
                } else if (state.isTutorial()) {
                    mode = 22;
                } else if (state.isScenario()) {
                    mode = 11;
                }
                ModeController controller = session.mode;
                controller.units = session.units;
                if (mode == -1) {
                    mode = controller.savedMode;
                }
                controller.setMode(mode);
                session.clock.listeners.add(session.budget);
                session.clock.listeners.add(session.mode);
                stage = 4;
            } else if (stage == 4) {
                // Leaving the timeline stops further onFrame calls; stage becomes 5 before -88 is
                // sent, so isLoaded is already true when that command runs.
                handler.leaveTimeline();
                GameAccess.getInstance().setVisible(false);
                CommandHandler state = ((GameMain) simcitydeluxe.game.main).state.commands;
                state.handleCommand(-85);
                stage = 5;
                if (pendingCommand) {
                    state.handleCommand(-88);
                    pendingCommand = false;
                }
            }
        }
    }

    // Restores a saved city from the stream.
    public final void loadState(ByteStream buf) {
        // Fields are read in one fixed order; any change must match the order the save block is
        // written in. An empty block leaves the city as set up by stages 0–2.
        if (buf.hasData) {
            PlacementTool scenario = playState;
            // A first byte of -1 marks a free city, as in hasSavedFreeCity; otherwise the next
            // byte is the scenario target's state, and for a free city that byte is skipped.
            if (buf.readByte() != -1) {
                scenario.target.state = buf.readByte();
                scenario.target.selectedIndex = scenario.selectedIndex;
            } else {
                buf.position++;
            }
            scenario.startTime = buf.readByte();
            StatsTracker queue = scenario.queue;
            queue.clear();
            if (!isScenario()) {
                // Non-scenario saves skip the 9-byte queue record the scenario branch reads: a
                // 4-byte count, the done byte, three slot bytes and the locked flag. This relies
                // on start() having set loadType before stage 3.
                buf.position += 9;
            } else {
                int count = queue.count = buf.readInt();
                if (count > 0) {
                    queue.done = 0;
                }
                queue.done = buf.readByte();
                for (int i = 0; i < count; i++) {
                    queue.slots[i] = buf.readByte();
                }
                // Slots are padded to three, so a count of 1 reads one slot and skips two bytes.
                for (int i = 0; i < 3 - count; i++) {
                    buf.readByte();
                }
                queue.locked = buf.readBoolean();
            }
            TileMap terrain = this.terrain;
            terrain.seed = buf.readInt();
            // The seed is read first, then the flag generate takes; the map is regenerated from
            // them before any city data is applied.
            terrain.generate(terrain.seed, buf.readBoolean());
            CityModel model = city;
            model.initialize();
            CityManager manager = model.map;
            Tally tally = manager.statistics;
            tally.peakPopulation = buf.readInt();
            // Five series of twelve monthly pairs; a negative value marks an absent entry and is
            // not added.
            for (int i = 0; i < 5; i++) {
                IntArrayList normal = tally.history[i], special = tally.suppliedHistory[i];
                for (int j = 0; j < 12; j++) {
                    int value = buf.readInt();
                    int size = buf.readInt();
                    if (value >= 0) {
                        normal.add(value);
                    }
                    if (size >= 0) {
                        special.add(size);
                    }
                }
            }
            tally.highRatingMonths = buf.readByte();
            tally.monthsSinceHigh = buf.readByte();
            manager.ready = buf.readBoolean();
            DensityMap census = manager.signals;
            for (int i = 0; i < 15; i++) {
                census.levels[i] = buf.readInt();
            }
            census.layers[0].setValue(buf.readInt());
            // Fixed-building records are 3 bytes: a flags byte whose low 7 bits plus 88 give the
            // type and whose bit 7 marks it as decaying, then a position stored column by column.
            // Position 170 gives x 84 + 2 = 86 and y 42 + 2 = 44.
            short count2 = buf.readShort();
            for (int i = 0; i < count2; i++) {
                byte flags = buf.readByte();
                boolean isZone = (flags & 0x80) != 0;
                short pos = buf.readShort();
                CityBuilding cell = model.placeBuilding((byte) ((byte) (flags & ~0x80) + 88), 84 + (pos / 84), 42 + (pos % 84), false);
                if (isZone) {
                    cell.stepCounter = 0;
                    cell.workTicks = 0;
                    cell.elapsedTicks = 0;
                    cell.state = 8;
                }
            }
            // The area holds 300 records of 3 bytes; with 10 stored, 870 unused bytes are skipped.
            buf.position += 900 - count2 * 3;
            BuildingGrid grid = model.grid;
            grid.nextId = 0;
            PixelBuffer network = new PixelBuffer();
            // One byte per tile of the 84x84 area; the high nibble is the tile's base type and the
            // low nibble its alternate type.
            for (int i = 0; i < 7056; i++) {
                network.typeOffsets[i] = buf.readByte();
            }
            BitArray decaying = network.decaying;
            // 221 words hold 7072 bits, enough for one decay bit per tile of the 7056.
            for (int i = 0; i < 221; i++) {
                decaying.words[i] = buf.readInt();
            }
            short count3 = buf.readShort();
            Building[] buildings = new Building[count3];
            for (int i = 0; i < count3; i++) {
                byte b1 = buf.readByte();
                byte b2 = buf.readByte();
                // Arguments are evaluated left to right, so after b1 and b2 the next four bytes
                // are the two create parameters and the x and y offsets from (84, 42).
                Building br = grid.create(buf.readByte(), buf.readByte(), buf.readByte() + 84, buf.readByte() + 42, b1, b2);
                br.initialize(buf);
                buildings[i] = br;
            }
            // The footprint check compares later array positions with br.id, so it treats id as
            // the building's index in buildings; cells also covered by a later building are marked
            // before insertion.
            for (int i = 0; i < count3; i++) {
                Building br = buildings[i];
                // Mark cells that a later building also covers.
                for (int x = br.maxX - br.width + 1; x <= br.maxX; x++) {
                    for (int y = br.maxY - br.height + 1; y <= br.maxY; y++) {
                        boolean flag = false;
                        for (int j = count3 - 1; j > br.id; j--) {
                            if (buildings[j].isInsideFootprint(x, y)) {
                                flag = true;
                                break;
                            }
                        }
                        if (flag) {
                            br.setCell(x, y, true);
                        }
                    }
                }
                grid.insert(buildings[i], true);
                Building br2 = buildings[i];
                for (int x = br2.maxX - br2.width + 1; x <= br2.maxX; x++) {
                    for (int y = br2.maxY - br2.height + 1; y <= br2.maxY; y++) {
                        if (!br2.isOccupiedAt(x, y)) {
                            byte zone = (byte) br2.kind;
                            byte level = (byte) (br2.densityLevel + 1);
                            byte ztype = -1;
                            int key = NetworkPlanner.toIndex(x, y);
                            // The high nibble chooses the type, or the low nibble when the high
                            // one is 0; 0x35 gives 3 and 0x05 gives 5. A 0 in both leaves the cell
                            // empty.
                            int num = (network.typeOffsets[key] >> 4) & 15;
                            if (num == 0) {
                                num = network.typeOffsets[key] & 15;
                            }
                            byte newZone;
                            if (num != 0) {
                                newZone = PixelBuffer.typeOf(num, zone, level);
                            } else {
                                newZone = -1;
                            }
                            if (newZone != -1) {
                                CityBuilding cell = br2.createBuilding(x, y, newZone, false);
                                short cellX = cell.x;
                                short cellY = cell.y;
                                byte cellType = TerrainData.current().getKind(cell.type);
                                int cellKey = NetworkPlanner.toIndex(cellX, cellY);
                                // When the created cell's own tile has a high nibble, the low
                                // nibble retypes it at level 0: 0x35 retypes with 5, while 0x05
                                // keeps the type from 5.
                                if (((network.typeOffsets[cellKey] >> 4) & 15) == 0) {
                                    ztype = -1;
                                } else {
                                    ztype = PixelBuffer.typeOf(network.typeOffsets[cellKey] & 15, cellType, (byte) 0);
                                }
                                if (ztype != -1) {
                                    cell.changeType(ztype);
                                }
                                // Decay bits reset the cell's counters and set state 8, as bit 7
                                // does for fixed buildings.
                                if (decaying.getBit(NetworkPlanner.toIndex(x, y))) {
                                    cell.stepCounter = 0;
                                    cell.workTicks = 0;
                                    cell.elapsedTicks = 0;
                                    cell.state = 8;
                                }
                            }
                        }
                    }
                }
            }
            // The building area is sized for 200 records of 10 bytes; the unused slots are
            // skipped.
            buf.position += (200 - count3) * 10;
            RoadBuilder streets = model.roads;
            // Roads are stored as one bit per tile.
            byte bit = 0;
            byte bits = buf.readByte();
            for (int x = 84; x < 168; x++) {
                for (int y = 42; y < 126; y++) {
                    if (bit == 8) {
                        bit = 0;
                        bits = buf.readByte();
                    }
                    if (((bits >> bit) & 1) == 1) {
                        streets.tryPlaceRoad(x, y);
                        streets.tileMap.setRoad(x, y, true);
                    }
                    bit++;
                }
            }
            streets.rebuildCornerMarkers();
            Game game = this.session;
            GameClock scheduler = game.clock;
            // Clock periods and ticks are restored, then endPeriod runs once.
            scheduler.periods = buf.readShort();
            scheduler.ticks = buf.readInt();
            scheduler.endPeriod();
            Budget ledger = game.budget;
            ledger.funds = buf.readInt();
            ledger.paidThisMonth = buf.readInt();
            ledger.debtRecoveries = buf.readInt();
            ledger.rate = buf.readByte();
            ModeSettings settings = ledger.loans;
            settings.loansTaken = buf.readInt();
            // Three loan tiers, each with 3 ints; a tier still being repaid adds 200, 500 or 1000
            // with code 4.
            for (int i = 0; i < 3; i++) {
                settings.repaymentLeft[i] = buf.readInt();
                if (settings.repaymentLeft[i] > 0) {
                    Game.getInstance().budget.addAmount(i == 0 ? 200 : i == 1 ? 500 : i == 2 ? 1000 : 0, (byte) 4);
                }
                settings.finishedAt[i] = buf.readInt();
                settings.timesTaken[i] = buf.readInt();
            }
            ModeController mode = game.mode;
            mode.savedMode = buf.readByte();
            mode.pendingMode = buf.readByte();
            PlacementController placement = game.placement;
            // Bit 7 sets allDone and bits 0–2 give struckKinds 0–2.
            byte flag2 = buf.readByte();
            placement.allDone = ((flag2 >> 7) & 1) == 1;
            for (int i = 0; i < 3; i++) {
                placement.struckKinds[i] = ((flag2 >> i) & 1) == 1;
            }
            placement.enabled = buf.readBoolean();
            placement.startedCount = buf.readByte();
            game.milestone = buf.readBoolean();
            // The save buffer reads its part last, after all city fields.
            saveBuffer.readState();
        }
    }

    /**
     * Both checks read the first byte of the save block: -1 marks a free city and any other value
     * a scenario, matching loadState; an empty block makes both false.
     */
    public static boolean hasSavedScenario() {
        ByteStream buf = ((GameMain) simcitydeluxe.game.main).state.saveData.slots[0].getBlock(2);
        return buf.hasData && buf.readByte() != -1;
    }

    public static boolean hasSavedFreeCity() {
        ByteStream buf = ((GameMain) simcitydeluxe.game.main).state.saveData.slots[0].getBlock(2);
        return buf.hasData && buf.readByte() == -1;
    }

    public static boolean hasAnySave() {
        return hasSavedFreeCity() || hasSavedScenario();
    }

    /**
     * The area must be empty and the selected type's tool value (field 18) must be 0, or 1 with
     * findOpenSide over the square ending at (x, y) not returning 5. A size-2 type at (10, 10)
     * checks (9, 9)–(10, 10); any other tool value is refused.
     */
    public final boolean canPlaceAt(int x, int y, int areaSize) {
        if (terrain.isAreaEmpty(x, y, areaSize)) {
            CityModel model = city;
            ViewState mc = ui;
            byte value = (byte) mc.zoneTypes[0];
            int tool = TerrainData.current().readValue(value, 18, false, false);
            boolean allowed;
            if (tool == 0) {
                allowed = true;
            } else if (tool == 1) {
                int size = TerrainData.current().getSize(value);
                allowed = model.map.tileMap.findOpenSide(x - size + 1, y - size + 1, x, y) != 5;
            } else {
                allowed = false;
            }
            if (allowed) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates to the city model, so it needs stage 1 to have created city.
     */
    public final CityBuilding build(byte type, int x, int y, boolean tool) {
        return city.placeBuilding(type, x, y, tool);
    }

    /**
     * Returns null before stage 0 has created a tile map, or after reset.
     */
    public final BuildTool getCursor() {
        if (terrain == null) {
            return null;
        }
        return terrain.cursor;
    }

    /**
     * Precedence is target first (3), then active (5), else 4; terrain must exist.
     */
    public final void updateTaskFlag() {
        BuildTool mgr = terrain.cursor;
        if (mgr.hasTarget()) {
            mgr.state = 3;
        } else if (mgr.isActive()) {
            mgr.state = 5;
        } else {
            mgr.state = 4;
        }
    }

    public final boolean isModeNew() {
        return loadType == MODE_NEW;
    }

    public final boolean isScenario() {
        return loadType == MODE_SCENARIO;
    }

    public final boolean isTutorial() {
        return loadType == MODE_TUTORIAL;
    }

    public final boolean isContinuable() {
        // A tutorial is never continuable, whatever continuable holds.
        return continuable && !isTutorial();
    }

    /**
     * Null-safe; drops the table references and returns the settings entry to the image cache.
     */
    private void releaseSaveData() {
        if (buildingTypes != null) {
            TerrainData data = buildingTypes;
            for (int i = 0; i < data.typeRows.length; i++) {
                data.typeRows[i] = null;
            }
            if (data.settings != null) {
                ImageCache.release(data.settings);
                data.settings = null;
            }
            for (int i = 0; i < 12; i++) {
                data.typesByKind[i] = null;
            }
            data.border = null;
            data.marker = null;
            buildingTypes = null;
        }
    }

    /**
     * Zeroes every tile before dropping the map; null-safe.
     */
    private void releaseTerrain() {
        if (terrain != null) {
            TileMap terrain = this.terrain;
            for (int i = 0; i < terrain.tiles.length; i++) {
                terrain.tiles[i] = 0;
            }
            this.terrain = null;
        }
    }

    /**
     * Returns the road prototype entry to the cache before dropping the city; null-safe.
     */
    private void releaseCityView() {
        if (city != null) {
            RoadBuilder streets = city.roads;
            if (streets.prototypeRecord != null) {
                ImageCache.release(streets.prototypeRecord);
                streets.prototypeRecord = null;
            }
            city = null;
        }
    }

    public static CityStartState getInstance() {
        return ((GameMain) simcitydeluxe.game.main).state.cityStart;
    }
    /** The city's loading stages are done */
    public final boolean isLoaded() { return stage == 5; }
    public final boolean isDirty() { return dirty; }
    /** A drag has started at the cursor: the zone and road tools go to their drag modes. */
    public final void markChanged() {
        BuildTool cursor = terrain.cursor;
        // Only modes 10 and 9 change, to 4 and 5; other modes are kept, and dirty, reported by
        // isDirty, is set in every case.
        cursor.mode = cursor.mode == 10 ? 4 : cursor.mode == 9 ? 5 : cursor.mode;
        dirty = true;
    }
    /** Sets the difficulty the city starts with */
    public final void setLevel(int level) { LevelSetting.getInstance().setLevel(level); }
}
