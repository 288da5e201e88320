/**
 * Packs game state into the three byte blocks of the first of two record slots and restores it.
 * Block 0 holds settings, block 1 achievement and scenario progress, and block 2 a snapshot of the
 * running city. write(block) fills one block, flags whether it holds data and syncs the records;
 * read(block) applies blocks 0 and 1 directly and hands block 2 to the city-start state's
 * loadState. Each block has a fixed layout, so write and read must keep the same field order byte
 * for byte, and the sizes in createBuffers equal the bytes written.
 */
public final class SaveData {

    public SaveData() {
        slots = new SavedRecords[2];
        // Both slots share a base key, a zero character followed by an encoded string, suffixed
        // with 1 and 2 to tell them apart.
        ShortString id = new ShortString(new ShortString('\0').plus(ValueTracker.encodeString("a")));
        slots[0] = new SavedRecords(id.plus(new ShortString(1)), createBuffers());
        slots[1] = new SavedRecords(id.plus(new ShortString(2)), createBuffers());
        // entries and slots refer to the same array, so replacing an element through either is
        // seen through the other.
        entries = slots;
    }

    public final SavedRecords[] entries;

    public static SaveData current() {
        return ((GameMain)simcitydeluxe.game.main).state.saveData;
    }

    public SavedRecords[] slots;

    public final void write(int block) {
        // Only slot 0 is written, and read uses slot 0 as well, so slot 1 is created but not used
        // by this class.
        SavedRecords records = slots[0];
        switch (block) {
        case 0:
            ByteStream buf; {
                ToolState tools = ((GameMain)simcitydeluxe.game.main).state.settings;
                buf = records.getBlock(0);
                InputHandler input = ((GameMain)simcitydeluxe.game.main).state.sound;
                boolean soundOn = input.enabled;
                CacheBinding player = input.player;
                short musicVol = player.sound.volume;
                Monitor.enter();
                int idx = Monitor.slotOf(Thread.currentThread());
                int[] lockCounts = Monitor.depth; lockCounts[idx]--;
                short language = ShortTable.getCurrent().language;
                short chosenLanguage = ShortTable.getCurrent().chosenLanguage;
                byte tipsMode = (byte)tools.mode;
                // Block 0 layout, 32 bytes: the sound flag, the volume short, seven reserved zero
                // bytes written as byte, byte, short, short, byte, then tips mode, the two
                // languages as ints, a zero int, the lock flag and eight seen flags.
                if (soundOn)
                    buf.writeByte((byte)1);
                else
                    buf.writeByte((byte)0);
                buf.writeShort(musicVol);
                buf.writeByte((byte)0);
                buf.writeByte((byte)0);
                buf.writeShort((short)0);
                buf.writeShort((short)0);
                buf.writeByte((byte)0);
                buf.writeByte(tipsMode);
                // The languages are shorts widened to ints; read narrows them back to short.
                buf.writeInt(language);
                buf.writeInt(chosenLanguage);
                buf.writeInt(0);
                if (tools.locked)
                    buf.writeByte((byte)1);
                else
                    buf.writeByte((byte)0);
                DemandTracker history = tools.history;
                for (int i = 0; i < 8; i++)
                    if (history.seen[i])
                        buf.writeByte((byte)1);
                    else
                        buf.writeByte((byte)0);
                // Blocks 0 and 1 always set the filled flag; block 2 sets it from hasCity.
                buf.setFlag(true);
            }
            break;
        case 1:
            buf = null; {
                SharedHolder holder = SharedHolder.getInstance();
                buf = records.getBlock(1);
                AchievementTracker achievements = holder.achievements;
                int flags = 0;
                // Bit i of flags holds unlocked[i] for 20 achievements; e.g. only 0 and 2 unlocked
                // gives 5.
                for (int i = 0; i < 20; i++) {
                    if (achievements.unlocked[i]) flags |= 1 << i;
                }
                buf.writeInt(flags);
                buf.writeByte((byte)achievements.lastUnlocked);
                PlacementTool maps = 
                    ((GameMain)simcitydeluxe.game.main).state.cityStart.playState;
                buf.writeByte((byte)maps.selectedIndex);
                // Block 1 layout, 24 bytes: the 4-byte flags, the last unlocked and selected index
                // bytes, then a result byte and a won flag for each of 9 scenarios.
                for (int i = 0; i < 9; i++) {
                    buf.writeByte(maps.results[i]);
                    if (maps.won[i])
                        buf.writeByte((byte)1);
                    else
                        buf.writeByte((byte)0);
                }
                buf.setFlag(true);
            }
            break;
        case 2:
            buf = null; {
                CityStartState started = 
                    ((GameMain)simcitydeluxe.game.main).state.cityStart;
                boolean hasCity = false;
                buf = records.getBlock(2);
                // Only stage 5 has a city to save; at any other stage nothing is written and the
                // block is flagged empty.
                if (started.stage == 5) {

                    PlacementTool state = started.playState;
                    hasCity = true;
                    // A scenario is running when one is set and has no result yet. Its target
                    // index is then written and also stored back into selectedIndex; otherwise
                    // selectedIndex becomes -1.
                    boolean scenarioRunning = state.hasScenario() && ! state.hasResult();
                    int    scenario = scenarioRunning
                            ? state.target.selectedIndex
                            : -1;
                    buf.writeByte((byte)(state.selectedIndex = (byte)scenario));
                    if (scenarioRunning) {
                        buf.writeByte(state.target.state); buf.writeByte((byte)state.startTime);
                    } else {
                        // With no running scenario the block still holds a city, unless a scenario
                        // is set whose target state is 0 or 4. Target state and start time are
                        // written as -1 and 0.
                        hasCity = !state.hasScenario()
                            ||  state.target.state != 0 && state.target.state != 4;
                        buf.writeByte((byte)-1); buf.writeByte((byte)0);
                    }
                    StatsTracker queue = state.queue;
                    // The queue is written as count, done flag and exactly three slot bytes padded
                    // with -1; e.g. count 1 writes its slot, then -1, -1.
                    buf.writeInt(queue.count); buf.writeByte((byte)queue.done);
                    for (int i = 0; i < queue.count; i++) buf.writeByte(queue.slots[i]);
                    for (int i = 0; i < 3 - queue.count; i++) buf.writeByte((byte)-1);
                    if (queue.locked) buf.writeByte((byte) 1); else buf.writeByte((byte)0);
                    // A running placement task is finished before its state is saved
                    PlacementController placement = started.session.placement;
                    if (placement.isTaskRunning()) {
                        Ticker task = placement.task;
                        while (!task.isComplete()) task.advance(250);
                    }
                    TileMap map = started.terrain;
                    // Terrain is stored only as its seed and the dry-centre flag.
                    buf.writeInt(map.seed);
                    if (map.keepCenterDry) buf.writeByte((byte) 1); else buf.writeByte((byte)0);
                    CityModel model = started.city;
                    CityManager manager = model.map;
                    Tally tally = manager.statistics;
                    buf.writeInt(tally.peakPopulation);
                    // Each of the 5 histories becomes 12 pairs of normal and supplied values, with
                    // -1 at each position past that list's size; e.g. a normal list of size 3
                    // leaves 9 normal values at -1.
                    for (int i = 0; i < 5; i++) {
                        IntArrayList normal = tally.history[i];
                        IntArrayList special = tally.suppliedHistory[i];
                        int normalSize = normal.size;
                        int specialSize = special.size;
                        for (int j = 0; j < 12; j++) {
                            buf.writeInt(j < normalSize ? normal.items[j] : -1);
                            buf.writeInt(j < specialSize ? special.items[j] : -1);
                        }
                    }
                    buf.writeByte((byte)tally.highRatingMonths);
                    buf.writeByte((byte)tally.monthsSinceHigh);
                    if (manager.ready)
                        buf.writeByte((byte)1);
                    else
                        buf.writeByte((byte)0);
                    DensityMap density = manager.signals;
                    for (int i = 0; i < 15; i++)
                        buf.writeInt(density.levels[i]);
                    buf.writeInt(density.layers[0].getValue());
                    int buildingCount = model.countActiveBuildings();
                    buf.writeShort((short)buildingCount);
                    if (buildingCount > 0) {
                        DataHolder entities = new DataHolder(manager.entities);
                        while (entities.data.hasNext()) {
                            Entity entity;
                            CityBuilding building;
                            // Only buildings that are neither zoned nor being removed are written,
                            // 3 bytes each: type less 88, then the tile index as a short.
                            if ((entity = (Entity)entities.data.next()).isBuilding()
                                && !(building = (CityBuilding)entity).isZoned()
                                && !building.isBeingRemoved()) {
                                int index = NetworkPlanner.toIndex(building.x, building.y);
                                byte type = (byte)(building.type - 88);
                                int flagged = type;
                                // A decaying building gets bit 0x80 on its type byte. One not yet
                                // ruined is also forced into state 8 with its counters cleared, so
                                // writing changes live city state.
                                if (building.isDecaying()) {
                                    if (!building.isRuined()) {
                                        building.workTicks = 0;
                                        building.elapsedTicks = 0;
                                        building.stepCounter = 0;
                                        building.state = 8;
                                    }
                                    flagged = type | 0x80;
                                }
                                buf.writeByte((byte)flagged);
                                buf.writeShort((short)index);
                            }
                        }
                    }
                    // Unused building entries are padded to a fixed size
                    int padding = 900 - buildingCount * 3;
                    for (int i = 0; i < padding; i++)
                        buf.writeByte((byte)0);
                    BuildingGrid grid = model.grid;
                    // Buildings reached through the first three grid cursors are collected and
                    // sorted by ascending id, which fixes the order of the chain records written
                    // below.
                    LinkedSortList chains = new LinkedSortList();
                    BuildingComparator comparator = new BuildingComparator();
                    for (int i = 0; i < 3; i++) {
                        NodeIterator cursor = grid.buildingCursors[i];
                        // Setting current to null and next to the list head rewinds a cursor
                        // before walking it; the same reset comes before each later walk.
                        cursor.current = null;
                        cursor.next = cursor.list.head;
                        while (cursor.hasNext())
                            chains.add(cursor.next());
                    }
                    chains.sort(comparator);
                    NodeIterator chainCursor = new NodeIterator(chains);
                    PixelBuffer tiles = new PixelBuffer();
                    chainCursor.current = null;
                    chainCursor.next = chainCursor.list.head;
                    while (chainCursor.hasNext()) {
                        Building chain = (Building)chainCursor.next();
                        NodeIterator members = chain.chainList.data;
                        members.current = null;
                        members.next = members.list.head;
                        while (chain.chainList.data.hasNext()) {
                            CityBuilding member = (CityBuilding)chain.chainList.data.next();
                            if (!member.isBeingRemoved()) {
                                TerrainData terrain = TerrainData.current();
                                byte type = member.type;
                                byte kind = terrain.getKind(type);
                                byte value = (byte)terrain.readValue(type, 19, false, false);
                                // Offsets are 1-based from the smallest type with the same kind
                                // and value, so 0 means no entry; e.g. type 12 with smallest type
                                // 10 gives 3. A savedType of -1 leaves the saved offset at 0.
                                int low = type - TerrainData.current().findMinType(kind, value) + 1;
                                int high = 0;
                                byte savedType;
                                if ((savedType = member.savedType) != -1) {
                                    byte savedKind = terrain.getKind(savedType);
                                    byte savedValue = (byte)terrain.readValue(savedType, 19, false, false);
                                    high = savedType - TerrainData.current().findMinType(savedKind, savedValue) + 1;
                                }
                                // Saved tile offset in the high nibble, current one in the low nibble
                                int index = NetworkPlanner.toIndex(member.x, member.y);
                                tiles.typeOffsets[index] |= high << 4;
                                tiles.typeOffsets[index] |= low;
                                tiles.decaying.setBit(index, member.isDecaying());
                            }
                        }
                    }
                    // 7056 is 84 times 84, one offset byte per tile; 221 words of decay bits
                    // follow.
                    for (int i = 0; i < 7056; i++)
                        buf.writeByte(tiles.typeOffsets[i]);
                    BitArray bits = tiles.decaying;
                    for (int i = 0; i < 221; i++)
                        buf.writeInt(bits.words[i]);
                    int chainCount = chains.size;
                    buf.writeShort((short)chainCount);
                    chainCursor.current = null;
                    chainCursor.next = chainCursor.list.head;
                    while (chainCursor.hasNext()) {
                        Building chain = (Building)chainCursor.next();
                        // Chain positions are stored relative to 84 and 42, the same origin as the
                        // road-bit scan below; e.g. maxX 100 is saved as 16.
                        int column = chain.maxX - 84;
                        int row = chain.maxY - 42;
                        buf.writeByte((byte)chain.width);
                        buf.writeByte((byte)chain.height);
                        buf.writeByte((byte)chain.kind);
                        buf.writeByte(chain.densityLevel);
                        buf.writeByte((byte)column);
                        buf.writeByte((byte)row);
                        buf.writeInt(chain.population);
                    }

                    // Each chain record is 10 bytes, six bytes plus the population int, and there
                    // is room for 200 records; e.g. 12 chains leave 1880 zero bytes.
                    int chainPadding = (200 - chainCount) * 10;
                    for (int i = 0; i < chainPadding; i++) buf.writeByte((byte) 0);

                    // One bit per tile of the 84x84 city area, packed eight to a byte
                    byte v = 0, bitCount = 0;
                    RoadBuilder infr = model.roads;
                    int x, y;
                    for (x = 84; x < 168; x++) {
                        for (y = 42; y < 126; y++) {
                            // Bits fill from the low end of v; the 7056 tiles make exactly 882
                            // bytes, so no partial byte is left over.
                            if (TileCoord.hasHighBit(
                                infr.tileMap.getTile(x, y)))
                                v |= (byte) (1 << bitCount);
                            if (++bitCount == 8) {
                                buf.writeByte(v);
                                v = 0;
                                bitCount = 0;
                            }
                        }
                    }

                    Game session = started.session;
                    GameClock clock = session.clock;
                    buf.writeShort((short) clock.periods);
                    buf.writeInt(clock.ticks);

                    Budget budget = session.budget;
                    buf.writeInt(budget.funds);
                    buf.writeInt(budget.paidThisMonth);
                    buf.writeInt(budget.debtRecoveries);
                    buf.writeByte((byte) budget.rate);

                    ModeSettings settings = budget.loans;
                    buf.writeInt(settings.loansTaken);
                    for (int i = 0; i < 3; i++) {
                        buf.writeInt(settings.repaymentLeft[i]);
                        buf.writeInt(settings.finishedAt[i]);
                        buf.writeInt(settings.timesTaken[i]);
                    }

                    ModeController modes = session.mode;
                    byte activeMode = 0;
                    CityStartState current;
                    // The current mode's saved type is written unless no mode is current or a
                    // scenario run already has a result; in those cases 0 is written. The pending
                    // mode is written unchanged.
                    if (modes.currentMode != null
                        && (! (current = ((GameMain) simcitydeluxe.game.main).state.cityStart).isScenario() || !
                        current.playState.hasResult())) {
                        activeMode =
                            modes.currentMode.getSavedType();
                    }
                    buf.writeByte(activeMode);
                    buf.writeByte(modes.pendingMode);

                    PlacementController controller = session.placement;
                    // Bit 7 holds allDone and bits 0 to 2 the struck kinds; e.g. allDone with only
                    // kind 1 struck gives 0x82.
                    byte zoneMask = (byte) (controller.allDone ? 1 : 0);
                    zoneMask <<= 7;
                    for (int z = 0; z < 3; z++) {
                        zoneMask |= (byte) ((controller.struckKinds[z] ? 1 : 0)
                            << z);
                    }
                    buf.writeByte(zoneMask);
                    if (controller.enabled) {
                        buf.writeByte((byte) 1);
                    } else {
                        buf.writeByte((byte) 0);
                    }
                    buf.writeByte((byte) controller.startedCount);
                    if (session.milestone) {
                        buf.writeByte((byte) 1);
                    } else {
                        buf.writeByte((byte) 0);
                    }

                    SaveBuffer cells = started.saveBuffer;
                    ByteStream extraBuf = ((GameMain) simcitydeluxe.game.main)
                        .state.saveData.slots[0].getBlock(2);
                    // 12359 is the total length of the fields written above, so the 42 flag bytes
                    // and 20 extra bytes take the last 62 bytes of the 12421-byte block.
                    extraBuf.position += 12359;
                    for (int i = 0; i < 42; i++)
                        extraBuf.writeByte(cells.flags[i]);
                    for (int i = 0; i < 20; i++)
                        extraBuf.writeByte(cells.extras[i]);
                }
                // For stages other than 5, hasCity stays false.
                buf.setFlag(hasCity);
            }
            break;
        }
        // Records are synced after every write, whichever block was filled.
        records.sync(1);
    }

    public final void read(int block) {
        SavedRecords records = slots[0];
        switch (block) {
            case 0: {
                ToolState tools = ((GameMain) simcitydeluxe.game.main)
                    .state.settings;
                ByteStream stream = records.getBlock(0);
                // An unfilled block leaves the current settings untouched.
                if (stream.hasData) {
                    boolean soundOn = stream.readBoolean();
                    // Fields are consumed in write order. The volume and reserved fields are read
                    // and dropped; only the sound flag, tips mode, languages, lock flag and seen
                    // flags are applied.
                    stream.readShort();
                    stream.readByte();
                    stream.readBoolean();
                    stream.readShort();
                    stream.readShort();
                    stream.readBoolean();
                    byte tipsMode = stream.readByte();
                    short language = (short) stream.readInt();
                    short chosenLanguage = (short) stream.readInt();
                    stream.readInt();
                    tools.locked = stream.readBoolean();
                    DemandTracker history = tools.history;
                    for (int i2 = 0; i2 < 8; i2++) {
                        history.seen[i2] = stream.readBoolean();
                    }
                    ((GameMain) simcitydeluxe.game.main)
                        .state.sound.setEnabled(soundOn);
                    tools.mode = tipsMode;
                    ToolState.setLanguage(language);
                    ShortTable.getCurrent().chosenLanguage = chosenLanguage;
                }
                break;
            }
            case 1: {
                SharedHolder holder = SharedHolder.getInstance();
                ByteStream stream = records.getBlock(1);
                if (stream.hasData) {
                    AchievementTracker achievements = holder.achievements;
                    int flags = stream.readInt();
                    // Uses the same bit order as write: bit i sets unlocked[i].
                    for (int i2 = 0; i2 < 20; i2++) {
                        achievements.unlocked[i2] =
                            (flags >> i2 & 1) == 1;
                    }
                    achievements.lastUnlocked = stream.readByte();
                    PlacementTool maps = ((GameMain) simcitydeluxe.game.main)
                        .state.cityStart.playState;
                    maps.selectedIndex = stream.readByte();
                    for (int i2 = 0; i2 < 9; i2++) {
                        maps.results[i2] = stream.readByte();
                        maps.won[i2] = stream.readBoolean();
                    }
                }
                break;
            }
            // Block 2 is parsed by the city-start state, which has to follow the layout written
            // above.
            case 2:
                ((GameMain) simcitydeluxe.game.main).state
                    .cityStart.loadState(records.getBlock(2));
                break;
        }
    }

    /**
     * Sizes equal the bytes each write case produces: 32 for settings, 24 for progress and 12421
     * for the city.
     */
    private static ByteStream[] createBuffers() {
        ByteStream[] buffers = new ByteStream[3];
        buffers[2] = new ByteStream(12421);
        buffers[0] = new ByteStream(32);
        buffers[1] = new ByteStream(24);
        return buffers;
    }
}
