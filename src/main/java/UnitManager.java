/**
 * Keeps the active moving units, their counts per type and the crossers,
 * and advances them each update.
 */
public final class UnitManager
{
    public RoadBuilder roads;
    /** Active unit count per unit type. */
    public int[] counts;
    public MovingUnit[] units;
    /** Number of entries used in {@link #units}. */
    public int size;
    public ThresholdTracker crossers;
    public int leftY;
    public int rightY;
    public int topX;
    public int bottomX;

    public UnitManager()
    {
        // 14 types: cars 0..8 and crossers 9..13.
        this.counts = new int[14];
        // Fixed capacity of 40. spawn adds no car once it is full.
        this.units = new MovingUnit[40];
        this.topX = -1;
        this.bottomX = -1;
        this.leftY = -1;
        this.rightY = -1;
        this.crossers = new ThresholdTracker();
    }

    public static UnitManager current()
    {
        if (((GameMain)simcitydeluxe.game.main).state.cityStart.session != null)
        {
            return ((GameMain)simcitydeluxe.game.main).state.cityStart.session.units;
        }
        // Returns null when there is no session.
        return null;
    }

    /**
     * Removes blocked units, advances the rest and then the crossers.
     */
    public final void update(int delta)
    {
        int index = 0;
        while (index < this.size)
        {
            MovingUnit unit;
            if ((unit = this.units[index]).isBlocked())
            {
                for (int slot = 0; slot < this.size; slot++)
                {
                    if (this.units[slot] == unit)
                    {
                        this.counts[unit.type]--;
                        UnitPather pather = unit.pather;
                        FrameSprite sprite = pather.sprite;
                        // Clearing the sheet and re-applying the frame blanks the sprite.
                        sprite.tiles = null;
                        sprite.setIndex(sprite.currentIndex);
                        pather.unit = null;
                        this.size--;
                        // Swap-remove: the last unit fills the hole, so order is not kept and size
                        // shrinks by one.
                        this.units[slot] = this.units[this.size];
                        this.units[this.size] = null;
                        break;
                    }
                }
                // The slot now holds the last unit, so it is checked again
                continue;
            }
            index++;
        }
        // All units advance before any state update, so the updates see positions after this step.
        for (int i_4 = 0; i_4 < this.size; this.units[i_4++].advance(delta));
        for (int i_5 = 0; i_5 < this.size; i_5++)
        {
            MovingUnit unit;
            if (((!(unit = this.units[i_5]).moving)
                && !unit.moved))
            {
                // Only units that are neither moving nor moved re-evaluate their state.
                unit.updateState();
            }
        }
        ThresholdTracker crossers = this.crossers;
        for (int i_6 = 0; i_6 < crossers.count; i_6++)
        {
            crossers.entries[i_6].step(delta);
        }
    }

    /**
     * Returns false when a walker heading the given direction stands on or is moving
     * to the tile; with {@code skipStalled} set, walkers stalled for more than 20
     * are ignored.
     */
    public final boolean isLaneFree(int x, int y, byte direction, boolean skipStalled)
    {
        for (int index = 0; index < this.size; index++)
        {
            MovingUnit unit;
            if ((unit = this.units[index]).isOfType((byte)16))
            {
                PathWalker2 walker = (PathWalker2)unit;
                boolean sameDirection = walker.direction == direction;
                if (sameDirection
                    && ((walker.posX == x) && (walker.posY == y)
                    || walker.moving && (walker.nextX == x) && (walker.nextY == y)))
                {
                    if (skipStalled)
                    {
                        // With skipStalled set, a walker stalled more than 20 does not block the
                        // lane.
                        if (walker.stallCount > 20)
                        {
                            continue;
                        }
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /** One tick of the city: a car sets out from a corner marker, and the next crosser enters. */
    public final void spawn()
    {
        RoadBuilder roads = this.roads;
        if (this.size < this.units.length && roads.markerCount > 0)
        {
            TileCoord start = roads.cornerMarkers[RandomUtil.randomInt(0, roads.markerCount - 1)];
            // Checked with skipStalled false, so even stalled walkers block a spawn.
            if (isLaneFree(start.column, start.row, start.direction, false))
            {
                PathWalker2 car = new PathWalker2((byte) RandomUtil.randomInt(0, 8));
                car.init();
                car.setPosition(start.column, start.row, start.direction);
                // The next tile starts equal to the spawn tile.
                car.nextX = car.posX;
                car.nextY = car.posY;
                this.units[this.size++] = car;
                this.counts[car.type]++;
            }
        }
        ThresholdTracker crossers = this.crossers;
        // At most 5 crossers, one added per call, with types 9 to 13 in order. The fifth, type 13,
        // is a SkyStreak.
        if (crossers.count < 5)
        {
            byte type = (byte) (9 + crossers.count);
            // The direction is 0 or 2.
            byte direction = (byte) (RandomUtil.randomInt(0, 1) * 2);
            ZoneBuilding crosser = type == 13 ? new SkyStreak(direction) : new ZoneBuilding(type);
            crosser.enter(direction);
            crosser.init();
            crossers.entries[crossers.count++] = crosser;
            this.counts[type]++;
        }
    }

    public static boolean isRoadAt(int x, int y)
    {
        TileMap map = TileMap.getCurrent();
        // Bounds are tested first, so getTile is only called for tiles on the map.
        return ((NetworkPlanner.isInBounds(x, y))
            && TileCoord.isRoad(map.getTile(x, y)));
    }
}
