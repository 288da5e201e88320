/*
 * Counts elapsed time toward a limit and, depending on kind, damages the city. Kind 1 moves a
 * target bounds along its path, and each time its damage timer reaches 250 it strikes one random
 * cell near the target. Kind 2, once elapsed reaches limit, sweeps all buildings on each advance
 * call and removes or alters some at random. A static helper writes or reads the data of a named
 * record store.
 */
import javax.microedition.rms.RecordStore;

public final class Ticker {
    public byte kind;
    public boolean active;
    public int limit;
    public int elapsed;
    public ScaledBounds target;
    public CityBuilding owner;

    public Ticker(byte kind, boolean active) {
        this.kind = kind;
        this.active = active;
    }

    public final void advance(int amount) {
        // elapsed grows for every kind, and isComplete compares it with limit.
        this.elapsed += amount;

        if (this.kind == 1 && this.target != null) {
            ScaledBounds bounds = this.target;
            bounds.elapsed += amount;
            bounds.damageTimer += amount;
            // ratio is elapsed / duration in 16.16 fixed point, and the deltas carry 16 more
            // fraction bits: elapsed 500, duration 1000 and deltaX 10 << 16 give ratio 32768, xIso
            // 327680 and an x offset of 5.
            int ratio = (int)(((long)(bounds.elapsed << 16) << 16) / (bounds.duration << 16));
            int xIso = (int)((long)ratio * (long)bounds.deltaX >> 16);
            int yIso = (int)((long)ratio * (long)bounds.deltaY >> 16);
            bounds.x = bounds.baseX + (xIso >> 16);
            bounds.y = bounds.baseY + (yIso >> 16);
            // The cell is chosen by randomInt from the block spanning columnAt to columnAt + 2 and
            // rowAt to rowAt + 2 around the target's position.
            if (bounds.damageTimer >= 250) {
                int centerX = TileDrawer.columnAt(bounds.x, bounds.y) + 1;
                int minX = centerX - 1;
                int maxX = centerX + 1;
                int centerY = TileDrawer.rowAt(bounds.x, bounds.y) + 1;
                int minY = centerY - 1;
                int maxY = centerY + 1;
                CityModel city = ((GameMain) simcitydeluxe.game.main).state.cityStart.city;
                CityManager cityManager = CityManager.getInstance();
                BuildingGrid grid = city.grid;
                int pickX = RandomUtil.randomInt(minX, maxX);
                int pickY = RandomUtil.randomInt(minY, maxY);
                if (NetworkPlanner.isInBounds(pickX, pickY)) {
                    // A road is removed; a zoned building only has its cell unmarked, and any
                    // other building is removed unless its type matches kind 4.
                    if (TileCoord.isRoad(TileMap.getCurrent().getTile(pickX, pickY))) {
                        city.roads.removeRoad(pickX, pickY);
                    } else {
                        Entity entity = cityManager.findEntityAt(pickX, pickY);
                        if (entity != null && entity.isBuilding()) {
                            CityBuilding building = (CityBuilding)entity;
                            if (building.isZoned()) {
                                grid.markCell(pickX, pickY, false, false);
                            } else {
                                if (!building.typeTable.kindMatches(building.type, (byte) 4)) {
                                    city.removeBuilding(building, false, true);
                                }
                            }
                        }
                    }
                }
                // The timer resets to 0 rather than subtracting 250, so time past 250 is not
                // carried over.
                bounds.damageTimer = 0;
            }
        }

        // isComplete stays true once reached, so kind 2 reruns this sweep on every later advance
        // call.
        if (this.isComplete() && this.kind == 2) {
            DataHolder holder = new DataHolder(CityManager.getInstance().entities);
            CityModel city = ((GameMain) simcitydeluxe.game.main).state.cityStart.city;
            BuildingGrid grid = city.grid;
            while (holder.data.hasNext()) {
                Entity entity = (Entity)holder.data.next();
                if (!entity.isBuilding()) {
                    continue;
                }
                // Buildings that are ruined, being removed or decaying are skipped, as are types
                // matching kind 4.
                if (entity.isRuined() || entity.isBeingRemoved() || entity.isDecaying()) {
                    continue;
                }

                CityBuilding building = (CityBuilding)entity;
                if (!building.typeTable.kindMatches(building.type, (byte) 4)) {
                    // rollChance(2) is tried only when rollChance(5) fails, so each building gets
                    // at most one effect per sweep: unmarking or removal, or reset counters and
                    // state 6.
                    if (WorldUtils.rollChance(5)) {
                        if (building.isZoned()) {
                            grid.markCell(building.x, building.y, false, false);
                        } else {
                            city.removeBuilding(building, false, true);
                        }
                    } else if (WorldUtils.rollChance(2)) {
                        building.stepCounter = 0;
                        building.workTicks = 0;
                        building.elapsedTicks = 0;
                        building.state = 6;
                    }
                }
            }
        }
    }

    public final boolean isComplete() {
        return this.elapsed >= this.limit;
    }

    /**
     * In write mode the store is deleted first so that the new data becomes its only record, and
     * the result is data, or null if writing fails; a length of -1 writes all of data. In read
     * mode the result is the record with ID getNextRecordID() - 1, or the data passed in when
     * reading fails.
     */
    public static byte[] accessRecord(ShortString name, byte[] data, int length, boolean writeMode) {
        String key = ValueTracker.decodeString(name);
        RecordStore store = null;
        byte[] result = data;
        if (writeMode) {
            try {
                RecordStore.deleteRecordStore(key);
            } catch (Exception e) {
            }
        }
        try {
            store = RecordStore.openRecordStore(key, writeMode);
            if (writeMode) {
                int recordLen = (length == -1) ? data.length : length;
                store.addRecord(data, 0, recordLen);
            } else {
                int last = store.getNextRecordID() - 1;
                result = store.getRecord(last);
            }
        } catch (Exception e) {
            if (writeMode) {
                result = null;
            }
        }
        // The store is closed whether or not the access succeeded, and errors on close are
        // ignored.
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
        return result;
    }

    public Ticker() {
    }
}
