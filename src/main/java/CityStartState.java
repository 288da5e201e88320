public final class CityStartState extends InputAdapter {
    private static final byte MODE_NEW = 0;
    private static final byte MODE_LOAD = 1;
    private static final byte MODE_CONTINUE = 2;
    public Game session;
    private ForwardingWidget handler;
    public CityModel cityView;
    public SaveBuffer loadQueue;
    public TileMap terrain;
    public TerrainData saveData;
    public ViewState ui;
    public byte loadType = -1;
    public boolean continuable;
    private boolean resumed;
    public PlacementTool playState;
    public TurnState pendingTask;

    public boolean restored;
    public byte stage = 5;
    public boolean pendingCommand;
    public boolean dirty;

    public int savedSlot;
    public boolean ready;

    public CityModel model, city, world, cityMap, map;
    public Game game, hud, finance, simulation, roads;
    public TerrainData zones, tiles, economy;
    public PlacementTool challenge;
    public SaveBuffer saveBuffer, history;
    public TileMap view;
    /** Set by cheat 23: every building of the build menu is available */
    public boolean busy;

    private void link() {
        model = city = world = cityMap = map = cityView;
        game = hud = finance = simulation = roads = session;
        zones = tiles = economy = saveData;
        challenge = playState;
        saveBuffer = history = loadQueue;
        view = terrain;
    }

    public CityStartState(ViewState view) {
        ui = view;
        loadQueue = new SaveBuffer();
        continuable = true;
        handler = new ForwardingWidget();
        handler.handler = this;
    }

    public final void start(boolean isNew, boolean silent) {
        ((GameMain) simcitydeluxe.game.main).release();
        if (!silent) {
            SaveData.current().slots[0].getStream(2).setFlag(false);
        }
        ready = false;
        byte mode = isNew ? MODE_NEW : MODE_LOAD;
        loadType = mode;
        resumed = silent;
        restored = silent;
        pendingTask = null;
        if (!silent) {
            DemandTracker tracker = DemandTracker.getInstance();
            if (((GameMain) simcitydeluxe.game.main).state.settings.mode == 1) {
                tracker.reset();
            }
            if (((GameMain) simcitydeluxe.game.main).state.settings.isActive()) {
                pendingTask = new TurnState();
                loadType = MODE_CONTINUE;
            }
        }

        if (isModeLoad()) {
            playState.target = new CityStatus();
            playState.target.selectedIndex = silent ? playState.selectedIndex : savedSlot;
        }
        stage = 0;
        GameAccess.getInstance().setVisible(true);
        simcitydeluxe.game.main.timeline.addChild(handler);
    }

    public final void reset() {
        session = null;
        releaseSaveData();
        releaseCityView();
        releaseTerrain();
        playState.reset();
        loadType = -1;
        link();
    }

    // Each call runs one loading stage once its resources are available.
    public final void onFrame(int changeCode, int value) {
        boolean ready = (cityView == null
                || (cityView.roads.prototypeRecord != null && ImageCache.isReady(cityView.roads.prototypeRecord)))
                && (saveData == null || saveData.isReady());
        if (isModeLoad()) {
            ready = ready && ((stage == 0)
                    || playState.isReady());
        }
        if (ready) {
            if (stage == 0) {
                releaseSaveData();
                saveData = new TerrainData();
                if (saveData.settings == null) {
                    saveData.settings = ImageCache.getEntry(393228);
                }
                releaseTerrain();
                terrain = new TileMap();
                if (isModeLoad()) {
                    CityStatus status = playState.target;
                    status.resource = ImageCache.getEntry(ImageCache.combineKey(589842, status.selectedIndex));
                    status.data = status.resource.source;
                }
                stage = 1;
            } else if (stage == 1) {
                TerrainData data = saveData;
                ObjectGraphReader entry = data.settings.source;
                for (int i = 0; i < 12; i++) {
                    data.typesByKind[i] = (IntArrayList) entry.getObjectAt(i);
                }
                for (int i = 12; i < 139; i++) {
                    data.typeRows[i - 12] = (IntArrayList) entry.getObjectAt(i);
                }
                data.border = (IntArrayList) entry.getObjectAt(139);
                data.marker = (IntArrayList) entry.getObjectAt(140);
                releaseCityView();
                cityView = new CityModel(terrain);
                cityView.roads.prototypeRecord = ImageCache.getEntry(524304);
                session = null;
                session = new Game();
                stage = 2;
            } else if (stage == 2) {
                cityView.roads.prototypeData = (IntArrayList) cityView.roads.prototypeRecord.source.getObjectAt(0);
                stage = 3;
            } else if (stage == 3) {
                byte[] buildingTypes = null;
                int terrainType = -1;
                ByteStream stream = SaveData.current().slots[0].getStream(2);
                if (restored) {
                    loadState(stream);
                } else {
                    loadQueue.clearAll();
                    if (isModeLoad()) {
                        CityStatus status = playState.target;
                        buildingTypes = ((ByteData) status.data.getObjectAt(1)).data;
                        terrainType = 22 + status.selectedIndex;
                    }
                    TileMap map = terrain;
                    if (terrainType == -1) {
                        map.seed = RandomUtil.randomInt(0, 100);
                    } else {
                        map.seed = terrainType;
                    }
                    map.generate(map.seed, buildingTypes != null);
                    cityView.initialize();

                    if (buildingTypes != null) {
                        // The scenario stores a 32x32 block of tile codes placed at (110, 68).
                        byte[] buf = buildingTypes;
                        CityModel view = CityModel.getInstance();
                        CityStartState mgr = ((GameMain) simcitydeluxe.game.main).state.cityStart;
                        BuildingGrid index = view.grid;
                        RoadBuilder streets = view.roads;
                        int idx = 0;
                        for (int y = 0; y < 32; y++) {
                            for (int x = 0; x < 32; x++) {
                                byte code = buf[idx];
                                int posX = x + 110;
                                int posY = y + 68;

                                if (code == 2) {
                                    streets.tryPlaceRoad(posX, posY);
                                } else if (code >= 6 && code <= 45) {
                                    mgr.getCell((byte) (code - 6 + 88), posX, posY, false);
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
                                        index.addZone(kind, (byte) zone, posX, posY, 1, 1);
                                    }
                                }
                                idx++;
                            }
                        }
                        streets.rebuildCornerMarkers();

                        for (int cat = 0; cat < 3; cat++) {
                            NodeIterator iterator = index.buildingCursors[cat];
                            iterator.current = null;
                            iterator.next = iterator.list.head;
                            int flag = 0;
                            int limit = playState.target.selectedIndex == 7 ? 1 : 0;
                            while (iterator.hasNext()) {
                                Building building = (Building) iterator.next();
                                building.updateTargets(index.planner);
                                for (int cellX = building.maxX; cellX > (building.maxX - building.width); cellX--) {
                                    for (int cellY = building.maxY; cellY > (building.maxY - building.height); cellY--) {
                                        if (building.canPlace(cellX, cellY, 1)) {
                                            int locY = cellY;
                                            int locX = cellX;
                                            byte zone = (byte) building.kind;
                                            byte kind = (byte) (building.densityLevel + 1);
                                            int nr = building.densityLevel + 1;

                                            int span = cellX - (building.maxX - building.width);
                                            int tn = cellY - (building.maxY - building.height);
                                            if (span < tn) {
                                                tn = span;
                                            }
                                            if (nr < tn) {
                                                tn = nr;
                                            }
                                            tn = RandomUtil.randomInt(1, tn);

                                            while (tn > 1 && !building.canPlace(locX, locY, tn)) {
                                                tn--;
                                            }

                                            TerrainData terrainData = TerrainData.current();
                                            boolean msgFlag = building.hasPopulatedNeighbor(locX, locY);
                                            byte col2 = terrainData.findType(zone, kind, tn, Limits.intMax, msgFlag);
                                            if (col2 != -1) {
                                                building.createBuilding(cellX, cellY, col2, false);
                                            }
                                        }
                                    }
                                }
                                if (limit > 0 && flag % limit == 0) {
                                    building.updateTargets(index.planner);
                                    NodeIterator iter2 = building.chainList.data;
                                    iter2.current = null;
                                    iter2.next = iter2.list.head;
                                    while (building.chainList.data.hasNext()) {
                                        CityBuilding cell = (CityBuilding) building.chainList.data.next();
                                        if (cell.getCapacity() >= 300) {
                                            cell.setVacant(true);
                                        }
                                    }
                                }
                                flag++;
                            }
                        }
                    }
                }
                CityModel view = cityView;
                TileMap map = terrain;
                int num = map.random.nextRandom((short) 3, (short) 8);
                for (int i = 0; i < num; i++) {
                    int x = 84 + map.random.nextRandom((short) 0, (short) 78);
                    int y = 42 + map.random.nextRandom((short) 0, (short) 78);
                    int w = map.random.nextRandom((short) 5, (short) 25);
                    int h = map.random.nextRandom((short) 5, (short) 25);
                    if (w > 168 - x) {
                        w = 168 - x;
                    }
                    if (h > 126 - y) {
                        h = 126 - y;
                    }
                    BuildingGrid cell1 = CityModel.getInstance().grid;
                    int cx = x + (w / 2);
                    int cy = y + (h / 2);
                    int cr = (w + h) / 4;
                    for (int i2 = 0; i2 < w; i2++) {
                        for (int j = 0; j < h; j++) {
                            int xx = x + i2;
                            int yy = y + j;
                            if (!TileMap.isInCentralZone(xx, yy)) {
                                int r = NetworkPlanner.manhattanDistance(xx, yy, cx, cy) + 2;
                                if (map.random.nextRandom((short) 0, (short) r) < cr / 2) {
                                    byte unitType = (byte) map.random.nextRandom((short) 0, (short) 3);
                                    if (map.isAreaEmpty(xx, yy, 1)) {
                                        if (cell1.getBuildingAt(xx, yy) == null) {
                                            view.map.addEntity(new UnitTile(unitType, xx, yy));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (isModeLoad()) {
                    PlacementTool state = playState;
                    boolean newMap = !resumed;
                    CityStatus status = state.target;
                    StatsTracker budget = state.queue;

                    state.selectedIndex = status.selectedIndex;
                    if (newMap) {
                        budget.clear();
                    }

                    status.apply(state.queue);
                    status.updateFlags(this.session.placement);
                    state.active = true;

                    byte stateId = (byte) state.target.selectedIndex;
                    boolean existing = !newMap;

                    if (!existing) {
                        budget.restore();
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
                                budget.setLocked(true);
                                break;
                            case 6:
                                budget.fill();
                                break;
                        }
                    }

                    if (newMap) {
                        state.results[state.target.selectedIndex] = 0;
                        Game.getInstance().budget.setBalance(state.target.readStat(4));
                        state.startTime = 0;
                        GameClock scheduler = Game.getInstance().clock;
                        scheduler.onTick();
                        scheduler.endPeriod();
                        budget.completeNext();
                        scheduler.onTick();
                        scheduler.endPeriod();
                        scheduler.onTick();
                        scheduler.endPeriod();
                    }
                }
                resumed = false;
                BuildTool tool = terrain.cursor;
                TileMap toolMap = tool.map;
                tool.moveTo(toolMap.cursorStartX, toolMap.cursorStartY);
                Game session = this.session;
                PlacementController pm = session.placement;
                Game.getInstance().clock.listeners.add(pm);
                UnitManager um = session.units;
                RoadBuilder streets = CityModel.getInstance().roads;

                // Find where the map edges are open on the left/right columns and top/bottom rows.
                TileMap tiles = TileMap.getCurrent();
                boolean completeY = false;
                for (int locY = 42; locY < 126 && !completeY; locY++) {
                    if (um.leftY == -1 && TileCoord.isWater(tiles.getTile(0, locY))) {
                        if (um.rightY != -1) {
                            completeY = true;
                        }
                        um.leftY = locY + 1;
                    }
                    if (um.rightY == -1 && TileCoord.isWater(tiles.getTile(251, locY))) {
                        if (um.leftY != -1) {
                            completeY = true;
                        }
                        um.rightY = locY;
                    }
                }
                boolean completeX = false;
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
                byte mode = 0;
                CityStartState state = ((GameMain) simcitydeluxe.game.main).state.cityStart;
                if (state.restored) {
                    mode = -1;
                } else if (state.isModeContinue()) {
                    mode = 22;
                } else if (state.isModeLoad()) {
                    mode = 11;
                }
                ModeController controller = session.mode;
                controller.owner = session.units;
                if (mode == -1) {
                    mode = controller.modeIndex;
                }
                controller.setMode(mode);
                session.clock.listeners.add(session.budget);
                session.clock.listeners.add(session.mode);
                stage = 4;
            } else if (stage == 4) {
                handler.finish();
                GameAccess.getInstance().setVisible(false);
                CommandHandler state = ((GameMain) simcitydeluxe.game.main).state.commands;
                state.send(-85);
                stage = 5;
                if (pendingCommand) {
                    state.send(-88);
                    pendingCommand = false;
                }
            }
        }
        link();
    }

    // Restores a saved city from the stream.
    public final void loadState(ByteStream buf) {
        if (buf.hasData) {
            PlacementTool session = playState;
            if (buf.readByte() != -1) {
                session.target.state = buf.readByte();
                session.target.selectedIndex = session.selectedIndex;
            } else {
                buf.position++;
            }
            session.startTime = buf.readByte();
            StatsTracker budget = session.queue;
            budget.clear();
            if (!isModeLoad()) {
                buf.position += 9;
            } else {
                int count = budget.count = buf.readInt();
                if (count > 0) {
                    budget.done = 0;
                }
                budget.done = buf.readByte();
                for (int i = 0; i < count; i++) {
                    budget.slots[i] = buf.readByte();
                }
                for (int i = 0; i < 3 - count; i++) {
                    buf.readByte();
                }
                budget.locked = buf.readBoolean();
            }
            TileMap terrain = this.terrain;
            terrain.seed = buf.readInt();
            terrain.generate(terrain.seed, buf.readBoolean());
            CityModel view = cityView;
            view.initialize();
            CityManager layer = view.map;
            Tally index = layer.statistics;
            index.peakPopulation = buf.readInt();
            for (int i = 0; i < 5; i++) {
                IntArrayList complete = index.history[i], source = index.suppliedHistory[i];
                for (int j = 0; j < 12; j++) {
                    int value = buf.readInt();
                    int size = buf.readInt();
                    if (value >= 0) {
                        complete.add(value);
                    }
                    if (size >= 0) {
                        source.add(size);
                    }
                }
            }
            index.highRatingMonths = buf.readByte();
            index.monthsSinceHigh = buf.readByte();
            layer.ready = buf.readBoolean();
            DensityMap census = layer.signals;
            for (int i = 0; i < 15; i++) {
                census.levels[i] = buf.readInt();
            }
            census.layers[0].setValue(buf.readInt());
            short count2 = buf.readShort();
            for (int i = 0; i < count2; i++) {
                byte flags = buf.readByte();
                boolean isZone = (flags & 0x80) != 0;
                short pos = buf.readShort();
                CityBuilding cell = view.placeBuilding((byte) ((byte) (flags & ~0x80) + 88), 84 + (pos / 84), 42 + (pos % 84), false);
                if (isZone) {
                    cell.stepCounter = 0;
                    cell.workTicks = 0;
                    cell.elapsedTicks = 0;
                    cell.state = 8;
                }
            }
            buf.position += 900 - count2 * 3;
            BuildingGrid index2 = view.grid;
            index2.nextId = 0;
            PixelBuffer network = new PixelBuffer();
            for (int i = 0; i < 7056; i++) {
                network.typeOffsets[i] = buf.readByte();
            }
            BitArray flags2 = network.decaying;
            for (int i = 0; i < 221; i++) {
                flags2.words[i] = buf.readInt();
            }
            short count3 = buf.readShort();
            Building[] buildings = new Building[count3];
            for (int i = 0; i < count3; i++) {
                byte b1 = buf.readByte();
                byte b2 = buf.readByte();
                Building br = index2.create(buf.readByte(), buf.readByte(), buf.readByte() + 84, buf.readByte() + 42, b1, b2);
                br.initialize(buf);
                buildings[i] = br;
            }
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
                index2.insert(buildings[i], true);
                Building br2 = buildings[i];
                for (int x = br2.maxX - br2.width + 1; x <= br2.maxX; x++) {
                    for (int y = br2.maxY - br2.height + 1; y <= br2.maxY; y++) {
                        if (!br2.isOccupiedAt(x, y)) {
                            int d6 = br2.kind;
                            byte max = br2.densityLevel;
                            byte zone = (byte) d6;
                            byte level = (byte) (max + 1);
                            byte ztype = -1;
                            int key = NetworkPlanner.toIndex(x, y);
                            int num = (network.typeOffsets[key] >> 4) & 15;
                            if (num == 0) {
                                num = network.typeOffsets[key] & 15;
                            }
                            byte newZone;
                            if (num != 0) {
                                newZone = (byte) PixelBuffer.typeOf(num, zone, level);
                            } else {
                                newZone = -1;
                            }
                            byte b = newZone;
                            if (b != -1) {
                                CityBuilding cell = br2.createBuilding(x, y, b, false);
                                short cellX = cell.x;
                                short cellY = cell.y;
                                byte cellType = TerrainData.current().getKind(cell.type);
                                int cellKey = NetworkPlanner.toIndex(cellX, cellY);
                                if (((network.typeOffsets[cellKey] >> 4) & 15) == 0) {
                                    ztype = -1;
                                } else {
                                    ztype = PixelBuffer.typeOf(network.typeOffsets[cellKey] & 15, cellType, (byte) 0);
                                }
                                byte c2 = ztype;
                                if (c2 != -1) {
                                    cell.changeType(c2);
                                }
                                if (flags2.getBit(NetworkPlanner.toIndex(x, y))) {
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
            buf.position += (200 - count3) * 10;
            RoadBuilder streets = view.roads;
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
            for (int i = 0; i < 3; i++) {
                settings.repaymentLeft[i] = buf.readInt();
                if (settings.repaymentLeft[i] > 0) {
                    Game.getInstance().budget.addAmount(i == 0 ? 200 : i == 1 ? 500 : i == 2 ? 1000 : 0, (byte) 4);
                }
                settings.finishedAt[i] = buf.readInt();
                settings.timesTaken[i] = buf.readInt();
            }
            ModeController mode = game.mode;
            mode.modeIndex = buf.readByte();
            mode.pendingMode = buf.readByte();
            PlacementController levers = game.placement;
            byte flag2 = buf.readByte();
            levers.allDone = ((flag2 >> 7) & 1) == 1;
            for (int i = 0; i < 3; i++) {
                levers.struckKinds[i] = ((flag2 >> i) & 1) == 1;
            }
            levers.enabled = buf.readBoolean();
            levers.startedCount = buf.readByte();
            game.milestone = buf.readBoolean();
            loadQueue.readState();
        }
    }

    public static boolean hasSaveSlot() {
        ByteStream buf = ((GameMain) simcitydeluxe.game.main).state.saveData.slots[0].getRecord(2);
        return buf.hasData && buf.readByte() != -1;
    }

    public static boolean isNewGame() {
        ByteStream buf = ((GameMain) simcitydeluxe.game.main).state.saveData.slots[0].getRecord(2);
        return buf.hasData && buf.readByte() == -1;
    }

    public static boolean hasAnySave() {
        return isNewGame() || hasSaveSlot();
    }

    public final boolean canPlaceAt(int direction, int row, int col) {
        if (terrain.isAreaEmpty(direction, row, col)) {
            CityModel view = cityView;
            ViewState mc = ui;
            byte value = (byte) mc.zoneTypes[0];
            int tool = TerrainData.current().readValue(value, 18, false, false);
            boolean allowed;
            if (tool == 0) {
                allowed = true;
            } else if (tool == 1) {
                int size = TerrainData.current().getSize(value);
                allowed = view.map.tileMap.findOpenSide(direction - size + 1, row - size + 1, direction, row) != 5;
            } else {
                allowed = false;
            }
            if (allowed) {
                return true;
            }
        }
        return false;
    }

    public final CityBuilding getCell(byte direction, int row, int col, boolean tool) {
        return cityView.placeBuilding(direction, row, col, tool);
    }

    public final BuildTool getBudget() {
        if (terrain == null) {
            return null;
        }
        return terrain.cursor;
    }

    public final void updateTaskFlag() {
        BuildTool mgr = terrain.cursor;
        if (mgr.isComplete()) {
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

    public final boolean isModeLoad() {
        return loadType == MODE_LOAD;
    }

    public final boolean isModeContinue() {
        return loadType == MODE_CONTINUE;
    }

    public final boolean isContinuable() {
        return continuable && !isModeContinue();
    }

    private void releaseSaveData() {
        if (saveData != null) {
            TerrainData data = saveData;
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
            saveData = null;
        }
    }

    private void releaseTerrain() {
        if (terrain != null) {
            TileMap terrain = this.terrain;
            for (int i = 0; i < terrain.tiles.length; i++) {
                terrain.tiles[i] = 0;
            }
            this.terrain = null;
        }
    }

    private void releaseCityView() {
        if (cityView != null) {
            RoadBuilder streets = cityView.roads;
            if (streets.prototypeRecord != null) {
                ImageCache.release(streets.prototypeRecord);
                streets.prototypeRecord = null;
            }
            cityView = null;
        }
    }

    public static CityStartState getInstance() {
        return ((GameMain) simcitydeluxe.game.main).state.cityStart;
    }

    public final void applyMode(boolean isNew, boolean silent) { start(isNew, silent); }
    public static boolean hasSavedGame() { return hasAnySave(); }
    public static boolean isResumable() { return isNewGame(); }
    public final BuildTool getCursor() { return getBudget(); }
    public final CityBuilding build(byte type, int x, int y, boolean tool) { return getCell(type, x, y, tool); }
    public final boolean canBuild(int x, int y, int size) { return canPlaceAt(x, y, size); }
    /** The tutorial runs (the continue mode) */
    public final boolean isTutorial() { return isModeContinue(); }
    public final boolean isReady() { return isModeContinue(); }
    public final boolean isContinuingGame() { return isModeContinue(); }
    public final boolean isLocked() { return isModeContinue(); }
    public final boolean isPaused() { return isModeContinue(); }
    public final boolean isFrozen() { return isModeContinue(); }
    /** A scenario (the load mode) */
    public final boolean hasChallenge() { return isModeLoad(); }
    public final boolean isLoadAllowed() { return isModeLoad(); }
    public final boolean hasOverlay() { return isModeLoad(); }
    public final boolean isNewAllowed() { return isModeNew(); }
    public final boolean hasGoals() { return isContinuable(); }
    /** The city's loading stages are done */
    public final boolean isLoaded() { return stage == 5; }
    public final boolean isSimulating() { return isContinuable(); }
    public final boolean isDirty() { return dirty; }
    /** A drag has started at the cursor: the zone and road tools go to their drag modes. */
    public final void markChanged() {
        BuildTool cursor = terrain.cursor;
        cursor.mode = cursor.mode == 10 ? 4 : cursor.mode == 9 ? 5 : cursor.mode;
        dirty = true;
    }
    /** Sets the difficulty the city starts with */
    public final void setLevel(int level) { LevelSetting.getInstance().setLevel(level); }
}
