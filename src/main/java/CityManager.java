/**
 * Keeps track of everything placed on the city map and answers tile queries about it. Each entity
 * lives both in a sorted sprite list, used for linear scans, and in a chained hash table keyed by
 * its anchor tile. The anchor is the bottom-right corner of a footprint that extends size - 1
 * tiles up and to the left. addEntity clears whatever overlaps the new footprint and grows the
 * table when needed, findEntityAt uses the table, and removeEntityAt scans the list and also drops
 * buildings from the provider and building lists. demolish either schedules removal through the
 * building's state or removes it at once, and a static dispatchEvent refreshes toggle widget
 * visuals.
 */
public final class CityManager {

    /**
     * Two lists indexed by value type 0 and 1; removeEntityAt takes a building out of a list when
     * its getValue for that index is positive, and totalFor sums over one list.
     */
    public ObjectList[] providers;
    public ObjectList allBuildings;
    /**
     * One counter for each index 0 to 13, changed by updateTypeCounts at the index its type code
     * maps to.
     */
    public short[] typeCounts;
    public TileMap tileMap;
    public TerrainData typeTable;
    public SortedSpriteList entities;
    /**
     * Keyed by anchor tile through NetworkPlanner.toIndex modulo capacity; chains link through
     * Entity.next, and the table grows in addEntity.
     */
    private ChainedHashTable entityTable;
    public DensityMap signals;
    public boolean ready;
    public AnimationTicker traffic;
    public Tally statistics;
    
    /**
     * Starts as the pair (-1, -1).
     */
    public short[] alertTile;

    /**
     * Handles widget events from a panel: toggle visuals are updated first, then any item may be
     * passed on to the choice panel for arranging.
     */
    public static void dispatchEvent(ZonePanel source, Element item, int event, int param) {
        if (item instanceof ToggleWidget) {
            ToggleWidget toggle = (ToggleWidget) item;
            byte kind = toggle.priority;
            // The else branch runs only for event -127 with priority -1, -2, -12 or -13; any other
            // combination falls through to the frame-index test for priorities -7 to -10.
            if (kind != -1 && kind != -12 && kind != -13 && kind != -2 || event != -127) {
                if ((kind == -8 || kind == -7 || kind == -9 || kind == -10) && (event == -125 || event == -126 || event == -122 && param == 1)) {
                    FrameSprite icon = (FrameSprite) toggle.childAt(0);
                    // Visible toggles show frame 1 when selected and 0 otherwise; hidden ones show
                    // frame 2 when frameData.length >> 3 is 3, that is a length of 24 to 31, and
                    // frame 1 otherwise.
                    if (toggle.visible) {
                        if (!toggle.selected) {
                            icon.setIndex(0);
                        } else {
                            icon.setIndex(1);
                        }
                    } else if (icon.tiles.frameData.length >> 3 == 3) {
                        icon.setIndex(2);
                    } else {
                        icon.setIndex(1);
                    }
                }
            } else {
                // The entry taken here is released at the end of this branch; objects 3 and 1 of
                // its bank are the styles for the plain and hovered states.
                ChannelState entry = ImageCache.getEntry(-2144108471);
                ObjectGraphReader bank = entry.source;
                CityRef offSprite = (CityRef) bank.getObjectAt(3);
                CityRef onSprite = (CityRef) bank.getObjectAt(1);
                byte type = toggle.priority;
                PathWalker panel = null;
                WrappedTextView image;
                // For priorities -12 and -13 the image sits one level deeper, inside a PathWalker.
                // panel stays null otherwise, which is why every later panel access repeats the
                // same priority test.
                if (type != -12 && type != -13) {
                    image = (WrappedTextView) toggle.childAt(0);
                } else {
                    panel = (PathWalker) toggle.childAt(0);
                    image = (WrappedTextView) panel.childAt(0);
                }
                if (toggle.visible) {
                    if (toggle.hovered) {
                        // Hovering activates an overflowing panel; leaving it sets state 0, then
                        // resets and refreshes it before the plain style goes back on. Only
                        // visible toggles change.
                        if ((type == -12 || type == -13) && panel.overflows) {
                            panel.activate();
                        }
                        image.setStyle(onSprite);
                    } else {
                        if ((type == -12 || type == -13) && panel.overflows) {
                            panel.state = 0;
                            panel.reset();
                            panel.refresh();
                        }
                        image.setStyle(offSprite);
                    }
                }
                ImageCache.release(entry);
            }
        }
        ChoicePanel listener;
        // Because && short-circuits, the choice panel is read only after flag 2, event -127 and
        // param 1 all match, and the cast assumes such a source is a SimulationView.
        if (source.hasFlag(2) && event == -127 && param == 1 && (listener = ((SimulationView) source).choicePanel) != null) {
            listener.arrange(item);
        }
    }

    /**
     * Leaves every field null, false or zero.
     */
    public CityManager() {}

    /**
     * Starts empty with ready set; typeTable is the building-type table from the game state's city
     * start, and providers gets its two lists at the end.
     */
    public CityManager(TileMap tileMap) {
        this.providers = new ObjectList[2];
        this.typeCounts = new short[14];
        this.tileMap = tileMap;
        this.typeTable = ((GameMain) simcitydeluxe.game.main).state.cityStart.buildingTypes;
        this.entities = new SortedSpriteList();
        this.entityTable = new ChainedHashTable();
        this.signals = new DensityMap();
        this.allBuildings = new ObjectList(50, 10);
        this.alertTile = StatsTracker.copyShortPair(StatsTracker.makeShortPair((short)-1, (short)-1));
        this.traffic = new AnimationTicker();
        this.statistics = new Tally();
        this.ready = true;
        for (int i = 0; i < typeCounts.length; i++) {
            typeCounts[i] = 0;
        }
        for (int i = 0; i < 2; i++) {
            providers[i] = new ObjectList(5, 5);
        }
    }

    public static CityManager getInstance() {
        return ((GameMain) simcitydeluxe.game.main).state.cityStart.city.map;
    }
    
    /**
     * Scales a signal value to a whole percentage with 255 as 100; for example 128 gives 12800 /
     * 255 = 50.
     */
    public final int getDensityPercent(byte terrainType) {
        int count = signals.getValue(terrainType);
        return 100 * count / 255;
    }
    
    /**
     * Rates the change recorded for the given type against its thresholds.
     * 
     * @param type the type to rate
     * @return -1 below the lowest threshold, 0 to 2 for growth, 3 to 5 for decline
     */
    public final int classifyValue(byte type) {
        int density = signals.delta(type);
        
        // Type 0 uses 100, 1000 and 10000, and types 5 to 12 use 5, 10 and 20. Any other type
        // keeps all three at 0 and so never returns -1: a delta of 0 gives 0, any positive delta
        // gives 2 and any negative delta gives 5.
        int low = 0, mid = 0, high = 0;
        if (type == 0) {
            low = 100;
            mid = 1000;
            high = 10000;
        } else if ((type >= 5 && type <= 8) ||
                   (type >= 9 && type <= 12)) {
            low = 5;
            mid = 10;
            high = 20;
        }
        int abs = density;
        if (density < 0) {
            abs = -abs;
        }
        // Example for type 5: a delta of -15 passes the low test (15 >= 5), is not below -20 but
        // is below -10, so it returns 4. A delta of 7 is neither above 20 nor above 10 and returns
        // 0.
        if (abs < low) {
            return -1;
        } else if (density < 0) {
            if (density < -high) {
                return 5;
            }
            if (density < -mid) {
                return 4;
            }
            return 3;
        } else if (density > high) {
            return 2;
        } else {
            if (density > mid) {
                return 1;
            }
            return 0;
        }
    }
   
    /**
     * Reads population from signal 0 of the current instance: 350000 or more is tier 2, under
     * 100000 is tier 0, and anything between, such as 200000, is tier 1.
     */
    public static byte cityTier() {
        int pop = getInstance().signals.getValue((byte)0);
        int rating;
        if (pop >= 350000) {
            rating = 2;
        } else if (pop < 100000) {
            rating = 0;
        } else {
            rating = 1;
        }
        return (byte) rating;
    }

    /** True when an entity stands on the tile. */
    public final boolean hasEntityAt(int x, int y) {
        return findEntityAt(x, y) != null;
    }

    public final boolean isBuildingAt(int x, int y) {
        Entity e = findEntityAt(x, y);
        return e != null && e.isBuilding();
    }

    /**
     * The rate is taken off the budget under the building's cost type, and its effects are
     * withdrawn, before any branch. Every call therefore charges, even one that only schedules
     * removal; mode is read before any state write.
     */
    public final void demolish(CityBuilding building, boolean immediate) {
        int cost = building.getRate();
        byte type = building.getCostType();
        Budget budget = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.budget;
        budget.addAmount(-cost, type);
        building.applyEffects(false);
        byte mode = building.state;
        // Deferred path: a building already being removed is left alone, one that cannot be
        // removed yet restarts its counters in state 1, and otherwise its tiles are flagged and it
        // moves to state 9. Ruined buildings skip this path and are removed now.
        if (!immediate && !building.isRuined()) {
            if (!building.isBeingRemoved()) {
                if (!building.canRemoveNow()) {
                    building.workTicks = 0;
                    building.stepCounter = 0;
                    building.elapsedTicks = 0;
                    building.state = 1;
                    return;
                }
                ((GameMain) simcitydeluxe.game.main).state.cityStart.city.map.tileMap.setFlagRect(building);
                building.workTicks = 0;
                building.stepCounter = 0;
                building.elapsedTicks = 0;
                building.state = 9;
            }
            return;
        }
        // mode was read before any write above, so a building already in state 11 keeps its
        // counters.
        if (mode != 11) {
            building.workTicks = 0;
            building.stepCounter = 0;
            building.elapsedTicks = 0;
            building.state = 11;
        }
        // Immediate removal undoes what placement set up: the type counter, tile flags, clock
        // listener and graph footprint, then the entity itself via its anchor tile.
        updateTypeCounts(building, false);
        tileMap.setFlagRect(building);
        ((GameMain) simcitydeluxe.game.main).state.cityStart.session.clock.listeners.removeElement(building);
        markFootprint(building, false);
        removeEntityAt(building.x, building.y);
    }
    
    /**
     * type must be 0 or 1 because providers has only two lists; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public final int totalFor(byte type) {
        ObjectList list = this.providers[type];
        int size = list.size;
        int total = 0;
        for (int i = 0; i < size; i++) {
            total += ((CityBuilding) list.get(i)).getValue(type);
        }
        return total;
    }

    public final int computeTotal(byte type) {
        // Adds the need of every graph building in the three cursor lists, then, for each
        // non-zoned city building, adds the magnitude of a negative value. For example, needs of
        // 10 and 5 plus one building valued -3 give 18. Positive values are ignored.
        BuildingGrid d = CityModel.getInstance().grid;
        DataHolder itr = new DataHolder(entities);
        NodeIterator it;
        int total = 0;

        for (int i = 0; i < 3; i++) {
           it = d.buildingCursors[i];
           // Rewinds the shared cursor to its list head so each call walks the whole list,
           // wherever an earlier walk stopped.
           it.current = null;
           it.next = it.list.head;
           while (it.hasNext()) {
                total += ((Building)it.next()).getNeed(type);
           }
        }
        
        while (itr.data.hasNext()) {
            Entity e = (Entity) itr.data.next();
            if (e.isBuilding()) {
                CityBuilding b = (CityBuilding) e;
                if (!b.isZoned()) {
                    int v = b.getValue(type);
                    if (v < 0) {
                        total -= v;
                    }
                }
            }
        }
        return total;
    }

    /**
     * An entity covering (x, y) has its anchor at or to the right of and below that tile, so the
     * loops probe anchors up to 7 tiles further each way, clipped to x below 168 and y below 126.
     * For (100, 50) that is x 100 to 107 and y 50 to 57; for x 165 it is only 165 to 167.
     */
    public final Entity findEntityAt(int x, int y) {
        ChainedHashTable h = this.entityTable;
        
        int x2 = 168;
        if (x + 8 < 168) {
           x2 = x+8;
        }

        int y2 = 126;
        if (y + 8 < 126) {
            y2 = y+8;
        }

        for (int i = x; i < x2; i++) {
            for (int j = y; j < y2; j++) {
                // Walks the bucket chain for an entity anchored exactly at (i, j), then checks
                // that its footprint reaches the queried tile, since a nearby anchor may belong to
                // a small entity that does not.
                int hash = NetworkPlanner.toIndex(i, j) % h.capacity;
                Entity e = h.buckets[hash];
                while (true) {
                    if (e == null) {
                        e = null;
                        break;
                    }
                    if (e.x == i && e.y == j) {
                        break;
                    }
                    e = e.next;
                }
                if (e != null && e.covers(x, y)) {
                    return e;
                }
            }
        }
        return null;
    }

    public final void addEntity(Entity entity) {
        short anchorX   = entity.x;
        short anchorY  = entity.y;
        int size = entity.getSize();
        // The footprint runs from anchor - size + 1 to the anchor on each axis, clamped to x
        // 84..167 and y 42..125. For example, anchor (85, 43) with size 3 gives x 84..85 and y
        // 42..43.
        int k = anchorX - size + 1;
        if (k <= 84) {
            k = 84;
        }
        int minX = k;
        k = anchorX;
        if (k >= 167) {
            k = 167;
        }
        int maxX = k;
        k = anchorY - size + 1;
        if (k <= 42) {
            k = 42;
        }
        int minY = k;
        k = anchorY;
        if (k >= 125) {
            k = 125;
        }
        int maxY = k;
        // Every entity covering a footprint tile is removed first. Buildings go through
        // removeEntityAt so the provider and building lists are updated too; other entities are
        // removed straight from the list and the table.
        for (k = minX; k <= maxX; k++) {
            for (int y = minY; y <= maxY; y++) {
                Entity other = findEntityAt(k, y);
                if (other != null) {
                    if (other.isBuilding()) {
                        removeEntityAt(k, y);
                    } else {
                        entities.remove(other);
                        this.entityTable.remove(other.x, other.y);
                    }
                }
            }
        }
        entities.insertSorted(entity);
        ChainedHashTable h = this.entityTable;
        // loadFactor is a percentage. With size 15, capacity 20 and loadFactor 75, 1500 / 20 = 75
        // triggers growth to capacity + initialCapacity, and every chained entity is rehashed into
        // the new buckets.
        int i4 = h.size * 100;
        // grow the table and rehash once the load factor is reached
        if (i4 / h.capacity >= h.loadFactor) {
            int oldCapacity = h.capacity;
            h.capacity += h.initialCapacity;
            Entity[] oldBuckets = h.buckets;
            h.buckets = new Entity[h.capacity];
            for (int i = 0; i < h.buckets.length; i++) {
                 h.buckets[i] = null;
            }
            for (int i = 0; i < oldCapacity; i++) {
                Entity e = oldBuckets[i];
                while (e != null) {
                    // next is saved before put because put may relink the entity into another
                    // chain.
                    Entity temp = e.next;
                    h.put(e);
                    e = temp;
                }
            }
        }
        h.put(entity);
        // size changes here for inserts; rehashing above leaves it as it is.
        h.size++;
        tileMap.modified = true;
    }

    /**
     * Scans the sorted list rather than the table and removes only the first entity covering the
     * tile, or nothing if none does. The table entry is removed by that entity's anchor, not by
     * (x, y).
     */
    public final void removeEntityAt(int x, int y) {
        // Gets the entity at the given coordinates and removes it
        DataHolder itr = new DataHolder(entities);
        while (itr.data.hasNext()) {
            Entity entity = (Entity) itr.data.next();
            if (entity.covers(x, y)) {
                if (entity.isBuilding()) {
                    CityBuilding bldg = (CityBuilding)entity;
                    if (bldg.getValue((byte)0) > 0) {
                        providers[0].removeElement(bldg);
                    }
                    if (bldg.getValue((byte)1) > 0) {
                        providers[1].removeElement(bldg);
                    }
                    allBuildings.removeElement(bldg);
                }
                entities.remove(entity);
                entityTable.remove(entity.x, entity.y);
                tileMap.modified = true;
                break;
            }
        }
    }

    /**
     * Maps the building's type code, read with key 16, to a counter index. Codes 0 to 5 map to
     * themselves and 6, 7 and 8 map to 9, 10 and 11. Anything else maps to 15, which matches no
     * index, so nothing changes. For example, code 7 adds or removes one at index 10; at most one
     * counter changes per call.
     */
    public final void updateTypeCounts(CityBuilding bldg, boolean add) {
        int i = 0 ;
        while (i < 14) {
            byte j = (byte)i;
            int type = 15;
            switch (bldg.typeTable.readValue(bldg.type, 16, false, false)) {
            default:
                break;
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            case 4:
                type = 4;
                break;
            case 5:
                type = 5;
                break;
            case 6:
                type = 9;
                break;
            case 7:
                type = 10;
                break;
            case 8:
                type = 11;
                break;
            }
            if (type == j) {
                if (add) {
                    typeCounts[i]++;
                } else {
                    typeCounts[i]--;
                }
            }
            i++;
        }
    }
    
    /**
     * Sets the covered flag of every graph cell under the footprint of {@code bldg}.
     * 
     * @param bldg
     * @param covered the value to set
     */
    public static void markFootprint(CityBuilding bldg, boolean covered) {
        // Zoned buildings are skipped. For each footprint tile with a graph cell, the cell is
        // written and marked dirty only when its occupancy differs, so repeating a call with the
        // same value leaves dirty flags untouched.
        if (!bldg.isZoned()) {
            BuildingGrid grid = CityModel.getInstance().grid;
            int size = bldg.getSize();
            int minY = bldg.y - size + 1;
            int minX = bldg.x - size + 1;
            for (int i = minX; i <= bldg.x; i++) {
                for (int j = minY; j <= bldg.y; j++) {
                    Building cell = grid.getBuildingAt(i, j);
                    if (cell != null) {
                        if (cell.isOccupiedAt(i, j) != covered) {
                            cell.setCell(i, j, covered);
                            cell.dirty = true;
                        }
                    }
                }
            }
        }
    }

}
