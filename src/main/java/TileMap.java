/**
 * Holds a 252 by 168 grid of 16-bit tile codes and a parallel bit set of per-cell flags, and edits
 * them for terrain generation, zoning, planned roads and clearing. Tile writes made through
 * writeTile can be recorded: while recording is on and the caller passes undoable, a four-int
 * record of cell index, old tile, old flag and group state is pushed onto stack before the
 * overwrite. undo, clearHistory and removeInRect read those records back to restore both arrays,
 * and historyState decides where undo groups begin. Road edits also update claim bits of nearby
 * buildings in the current city's BuildingGrid, and generation invalidates city cells around new
 * shore tiles. Cells are addressed as x + y * GRID_WIDTH, and most methods do no bounds checks.
 */
public final class TileMap {

    /** City width in grid cells. */
    private static final int GRID_WIDTH  = 252;
    /** City height in grid cells. */
    private static final int GRID_HEIGHT = 168;
    /** Total grid cells (GRID_WIDTH * GRID_HEIGHT). */
    private static final int GRID_TOTAL  = GRID_WIDTH * GRID_HEIGHT;

    /**
     * One code per cell at index x + y * GRID_WIDTH. Callers test the high byte (& 0xFF00) as the
     * tile kind and the low byte (& 0xFF) as its variant or type.
     */
    public short[] tiles = null;
    /**
     * Per-cell bits indexed like tiles. Callers such as isPlaceable and paintZone require a set
     * bit, and water carving and planned cells change it.
     */
    public BitArray flags;
    public RandomSource random;
    public BuildTool cursor;
    /**
     * Stays -1 until generate sets the start to the grid centre (126, 84).
     */
    public int cursorStartX;
    public int cursorStartY;
    /**
     * Set by every editing method so other code can tell the map has changed. Nothing here clears
     * it.
     */
    public boolean modified;
    /**
     * Undo history, four ints per entry: cell index, previous tile, previous flag (1 or 0), and
     * group state. Entry n starts at items[n * 4].
     */
    public IntArrayList stack;
    /**
     * History is written only while this is true and the write is undoable. It is never set to
     * true here, and clearHistory turns it off.
     */
    public boolean recording;
    /**
     * Grouping mode for recorded writes. With 0, the next recorded write gets state 1 and the mode
     * switches to 1, so later writes get state 0 and join that group. With 2, every write gets
     * state 3 and forms its own group.
     */
    public byte historyState;
    public int seed;
    public boolean keepCenterDry;

    public TileMap() {
        this.tiles = new short[GRID_TOTAL];
        this.flags = new BitArray(GRID_TOTAL);
        this.random = new RandomSource();
        this.cursor = new BuildTool(this);
        this.cursorStartX = -1;
        this.cursorStartY = -1;
        // IntArrayList is built with (512, 512), which holds 128 history entries of four ints
        // before the list has to grow, if the first argument is the initial capacity.
        this.stack = new IntArrayList(512, 512);
        this.historyState = 2;
        this.seed = -1;
    }

    public static TileMap getCurrent() {
        // Walks the game's global main object to the terrain map of the current city start, so
        // every static lookup here depends on that chain being set up.
        return ((GameMain) simcitydeluxe.game.main).state.cityStart.terrain;
    }

    public final short getTile(int x, int y) {
        return this.tiles[x + y * GRID_WIDTH];
    }

    /**
     * Returns 0 if the row below the rectangle is all road, 1 for the row above, 2 for the column
     * to the left and 3 for the column to the right, checked in that order. It returns 5 when no
     * side qualifies. Corner cells are not examined. isRoadAt counts out-of-bounds cells as
     * non-road.
     */
    public final byte findOpenSide(int xMin, int yMin, int xMax, int yMax) {
        boolean[] results = new boolean[4];
        for (int i = 0; i < 4; i++)
            results[i] = true;

        // Check top and bottom edges
        for (int x = xMin; x <= xMax; x++) {
            if (!isRoadAt(x, yMin - 1)) results[1] = false;
            if (!isRoadAt(x, yMax + 1)) results[0] = false;
        }

        // Check left and right edges
        for (int y = yMin; y <= yMax; y++) {
            if (!isRoadAt(xMin - 1, y)) results[2] = false;
            if (!isRoadAt(xMax + 1, y)) results[3] = false;
        }

        // Return first open side found
        for (int i = 0; i < 4; i++) {
            if (results[i])
                return (byte) i;
        }

        return 5; // No open side
    }

    /**
     * Square of size cells whose bottom-right corner is (xMax, yMax). It is true only when every
     * cell has its flag set. For example, size 2 at (10, 10) checks x and y from 9 to 10.
     */
    public final boolean isAreaEmpty(int xMax, int yMax, int size) {
        int xMin = xMax - size + 1;

        for (int y = yMax - size + 1; y <= yMax; y++) {
            for (int x = xMin; x <= xMax; x++) {
                if (!isFlagged(x, y))
                    return false;
            }
        }

        return true;
    }

    public final boolean isLargeAreaFlagged(int xMax, int yMax, int size) {
        int xMin = xMax - size + 1;
        int yMin = yMax - size + 1;

        // Squares reaching left of column 84 or above row 42 are rejected before any tile is read.
        if (xMin < 84 || yMin < 42)
            return false;

        for (int y = yMin; y <= yMax; y++) {
            for (int x = xMin; x <= xMax; x++) {
                // The test uses bit 0x2000 (8192) of the tile code.
                boolean occupied = (getTile(x, y) & 8192) != 0;
                if (!occupied)
                    return false;
            }
        }

        return true;
    }

    public final boolean isReserved(int x, int y) {
        // Tests bit 0x4000 (16384) of the tile code.
        return (getTile(x, y) & 16384) != 0;
    }

    public final boolean isWater(int x, int y) {
        return TileCoord.isWater(getTile(x, y) & 0xFF00);
    }

    public final boolean isPlannedRoad(int x, int y) {
        int tile = getTile(x, y) & 0xFF00;
        // A planned road has kind 11264 or 11520. markValid switches between these two kinds, and
        // applyCellState writes them.
        return tile == 11264 || tile == 11520;
    }

    public final void setFlagRect(CityBuilding building) {
        setFlagRect(building.x, building.y, building.getSize(), true);
    }

    /**
     * xMin and yMin work out to xMax and yMax, so exactly one cell at (xMax, yMax) is zoned. Any
     * city entity on that cell is removed first, and the write goes to undo history.
     */
    public final void placeZone(int tileType, int xMax, int yMax) {
        int xMin = xMax - 1 + 1;
        int yMin = yMax - 1 + 1;

        // Kind 10752 (0x2A00) in the high byte, with the zone type in the low byte.
        short tileValue = (short) (10752 | tileType);
        CityModel cityModel = ((GameMain) simcitydeluxe.game.main).state.cityStart.city;

        for (int y = yMin; y <= yMax; y++) {
            for (int x = xMin; x <= xMax; x++) {
                if (cityModel != null && cityModel.map.hasEntityAt(x, y))
                    cityModel.map.removeEntityAt(x, y);
                writeTile(tileValue, x + y * GRID_WIDTH, true);
            }
        }

        this.modified = true;
    }

    public final void removeIfType(int tileType, int x, int y) {
        int tile = getTile(x, y);
        // Acts only on a kind-10752 zone tile whose low byte matches tileType. Any other tile is
        // left alone.
        if ((tile & 0xFF00) == 10752 && (tile & 0xFF) == tileType) {
            // The ground write is not undoable, so it is never recorded.
            placeGround(x, y, false);
            CityModel cityState = ((GameMain) simcitydeluxe.game.main).state.cityStart.city;
            // The flag ends up set only when no city entity remains on the cell.
            boolean clearFlag = !cityState.map.hasEntityAt(x, y);
            setFlagRect(x, y, 1, clearFlag);
            this.modified = true;
        }
    }

    /**
     * A cell is placeable if its flag is set (a 1-cell isAreaEmpty) or it already holds a road.
     */
    public final boolean isPlaceable(int x, int y) {
        return isAreaEmpty(x, y, 1) || TileCoord.isRoad(getTile(x, y));
    }

    /**
     * Writes one cell from a CellState. A cell that is not placeable is refused unless the state
     * is planned. Returns false for type -1 even though that cell is still written.
     */
    public final boolean applyCellState(CellState cell, boolean undoable) {
        int x = cell.posX;
        int y = cell.posY;
        boolean planned = cell.planned;

        if (!isPlaceable(x, y) && !planned)
            return false;

        int tileIndex = x + y * GRID_WIDTH;
        int variant = 0;

        // Map cell type to tile variant
        switch (cell.type) {
            case 38: variant = 2; break;
            case 31: variant = 11; break;
            case 70: variant = 7; break;
            case 68: variant = 9; break;
            case 36: variant = 3; break;
            case 40: variant = 1; break;
            case 41: variant = 4; break;
            case 67: variant = 15; break;
            case 129: variant = 5; break;
            case 130: variant = 6; break;
            case 72: variant = 10; break;
            case 73: variant = 8; break;
            case 28: variant = 12; break;
            case 29: variant = 13; break;
            case 30: variant = 14; break;
            case -1: variant = 16; break;
            case 0: variant = 0; break;
            default: variant = 5; break;
        }

        // Planned cells use kind 11264, or kind 11520 for variant 16 (type -1); for example, type
        // 38 planned gives 11264 | 2 = 11266. Unplanned cells use kind 42496 (0xA600), which
        // becomes negative once cast to short. Masking with 0xFF00 after sign extension still
        // gives 0xA600.
        short tileValue = planned
                        ? (short) ((variant == 16 ? 11520 : 11264) | variant)
                        : (short) (42496 | variant);

        setTile(tileValue, x, y, undoable);
        // The flag ends up equal to planned.
        this.flags.setBit(tileIndex, planned);
        this.modified = true;

        return cell.type != -1;
    }

    /**
     * Visits every cell recorded in history and switches its kind between 11264 (valid) and 11520
     * (invalid), keeping the low byte. Only cells that are still planned roads change. The rewrite
     * is not recorded, and a cell recorded more than once is simply rewritten again.
     */
    public final void markValid(boolean valid) {
        for (int i = 0; i < historyCount(); i++) {
            int tilePos = this.stack.items[i * 4];
            int kind = this.tiles[tilePos] & 0xFF00;
            boolean planned = TileCoord.isPlannedRoad(kind);

            if (planned) {
                int newKind = valid ? 11264 : 11520;
                writeTile((short) (newKind | this.tiles[tilePos] & 0xFF), tilePos, false);
            }
        }
    }

    /**
     * Walks the width by height rectangle whose bottom-right corner is (xMax, yMax), from that
     * corner backwards. For example, (100, 50, 3, 2) covers x 98 to 100 and y 49 to 50. Each
     * flagged cell gets kind 11008 with tileType in the low byte, and the return value is how many
     * cells were written.
     */
    public final int paintZone(int tileType, int xMax, int yMax, int width, int height) {
        int count = 0;
        int xMin = xMax - width;
        int yMin = yMax - height;

        for (int x = xMax; x > xMin; x--) {
            for (int y = yMax; y > yMin; y--) {
                int index = x + y * GRID_WIDTH;

                // Check if area is clear
                boolean allClear = true;
                // Both ranges are the single cell (x, y), so allClear means the cell already has
                // kind 10752.
                for (int cy = y - 1 + 1; cy <= y; cy++) {
                    for (int cx = x - 1 + 1; cx <= x; cx++) {
                        if ((getTile(cx, cy) & 0xFF00) != 10752) {
                            allClear = false;
                            break;
                        }
                    }
                }

                boolean place = false;
                // A kind-10752 tile that already has this type is skipped. Every other cell is
                // painted only if its flag is set.
                if (!allClear || (getTile(x, y) & 0xFF) != tileType)
                    place = isFlagged(x, y);

                if (place) {
                    count++;
                    writeTile((short) (11008 | tileType), index, true);
                    this.modified = true;
                }
            }
        }

        return count;
    }

    /**
     * Writes code 12032 to every cell of the same backwards rectangle that paintZone uses,
     * recording each write. Flags are not changed.
     */
    public final void clearTiles(int xMax, int yMax, int width, int height) {
        for (int x = xMax; x > xMax - width; x--) {
            for (int y = yMax; y > yMax - height; y--) {
                int index = x + y * GRID_WIDTH;
                writeTile((short) 12032, index, true);
                this.modified = true;
            }
        }
    }

    /**
     * Reverts the newest group. Starting from the top entry, it restores the saved tile and flag
     * and keeps popping until it reaches an entry whose state has bit 0 set (1 or 3), which is the
     * first write of the group. That entry is restored and removed last. Direct array writes are
     * used here, so undo itself records nothing. There must be at least one entry.
     */
    public final void undo() {
        int current = historyCount() - 1;
        int index = this.stack.items[current * 4];
        this.tiles[index] = getSavedTile(current);
        this.flags.setBit(index, isSavedFlagged(current));

        // Example: states 1, 0, 0 from oldest to newest. The loop restores and pops the two 0
        // entries, then stops at the 1.
        while ((getStateOf(current) & 1) != 1) {
            removeEntry(current--);
            index = this.stack.items[current * 4];
            this.tiles[index] = getSavedTile(current);
            this.flags.setBit(index, isSavedFlagged(current));
        }

        removeEntry(current);
    }

    public final void clearHistory() {
        // Undoes group by group until no entries remain, which returns every recorded cell to its
        // state before recording began.
        while (historyCount() > 0)
            undo();
        this.recording = false;
        this.stack.size = 0;
    }

    public final byte getStateOf(int index) {
        return (byte) this.stack.items[index * 4 + 3];
    }

    public final void placeGround(int x, int y, boolean undoable) {
        // Row 42 and column 84 get code 13568, and every other cell gets 29952. These are the same
        // codes generate uses for plain ground.
        boolean onBorder = y == 42 || x == 84;
        int ground = onBorder ? 13568 : 29952;
        setTile((short) ground, x, y, undoable);
    }

    /**
     * Reverts only the history entries inside the rectangle with bottom-right corner (xMax, yMax),
     * walking from newest to oldest. Removing an entry never shifts the ones still to visit, and a
     * cell recorded more than once ends at its oldest saved value. Returns the number of entries
     * removed.
     */
    public final int removeInRect(int xMax, int yMax, int width, int height) {
        int xMin = xMax - width + 1;
        int yMin = yMax - height + 1;

        int count = 0;
        for (int j = historyCount() - 1; j >= 0; j--) {
            int tilePos = this.stack.items[j * 4];
            // The flat index is split back into coordinates, e.g. 10166 gives x = 10166 % 252 = 86
            // and y = 40.
            int x = tilePos % GRID_WIDTH;
            int y = tilePos / GRID_WIDTH;

            if (x >= xMin && x <= xMax && y >= yMin && y <= yMax) {
                int index = this.stack.items[j * 4];
                this.tiles[index] = getSavedTile(j);
                this.flags.setBit(index, isSavedFlagged(j));
                removeEntry(j);
                count++;
            }
        }

        return count;
    }

    public final void setTile(short tileValue, int x, int y, boolean undoable) {
        writeTile(tileValue, x + y * GRID_WIDTH, undoable);
    }

    /**
     * Write a tile value and, if recording is active, track changes for undo/history.
     *
     * The history stack stores 4 ints per entry: [index, oldTile, oldFlags, state]
     */
    private void writeTile(short tileValue, int index, boolean undoable) {
        // The old tile and flag must be read before the overwrite below, or the history would hold
        // the new value. The flag array itself is left for callers to change.
        if (this.recording && undoable) {
            short previousTile  = this.tiles[index];
            boolean existingFlag = this.flags.getBit(index);
            this.stack.add(index);
            this.stack.add(previousTile);
            this.stack.add(existingFlag ? 1 : 0);
            this.stack.add(0);

            int historyIndex = historyCount() - 1;
            if (this.historyState == 0) {
                setStateOf(historyIndex, (byte) 1);
                this.historyState = 1;
            } else if (this.historyState == 2) {
                setStateOf(historyIndex, (byte) 3);
            }
        }

        this.tiles[index] = tileValue;
    }

    /**
     * Sets the flag on a size by size square whose bottom-right corner is (xMax, yMax). For
     * example, size 3 at (10, 10) covers x and y from 8 to 10. Flag changes are never recorded in
     * history.
     */
    public final void setFlagRect(int xMax, int yMax, int size, boolean value) {
        int xMin = xMax - size + 1;
        int yMin = yMax - size + 1;
        for (int y = yMin; y <= yMax; y++) {
            for (int x = xMin; x <= xMax; x++)
                this.flags.setBit(x + y * GRID_WIDTH, value);
        }
        this.modified = true;
    }

    public final boolean isFlagged(int x, int y) {
        return this.flags.getBit(x + y * GRID_WIDTH);
    }

    /**
     * Rebuilds the whole map from a seed and then carves between two and six water bodies. The
     * rebuild writes every cell through writeTile, so it is recorded when recording is on.
     */
    public final void generate(int randomOffset, boolean keepCenterDry) {
        this.keepCenterDry = keepCenterDry;
        this.random.seed = randomOffset;
        this.cursorStartX = 126;
        this.cursorStartY = 84;

        for (int y = 0; y < GRID_HEIGHT; y++) {
            int rowOffset = y * GRID_WIDTH;

            for (int x = 0; x < GRID_WIDTH; x++) {
                int tileIndex = rowOffset + x;
                short tileValue = 0;

                // Inside the area NetworkPlanner accepts, row 42 and column 84 get 13568, and
                // other cells get 13569 when rollChanceWith succeeds and 29952 when it does not.
                if (NetworkPlanner.isInBounds(x, y)) {
                    boolean onBorder = (y == 42 || x == 84);
                    if (onBorder) {
                        tileValue = 13568;
                    } else {
                        boolean isSpecial = WorldUtils.rollChanceWith(this.random, 10);
                        tileValue = isSpecial ? (short) 13569 : (short) 29952;
                    }
                } else {
                    // Outside that area, row 126 at x 84 to 167 gets code 256, column 168 at y 42
                    // to 125 gets 257, and every other cell gets 0.
                    boolean inNeighbor1 = (x < 168) && (x >= 84) && (y == 126);
                    boolean inNeighbor2 = (x == 168) && (y < 126) && (y >= 42);
                    if (inNeighbor1 || inNeighbor2) {
                        int neighborBit = inNeighbor1 ? 1 : 0;
                        short tileCode = 48;
                        if (neighborBit != 0) tileCode = 47;
                        tileValue = (short) (256 | (tileCode - 47));
                    }
                }

                writeTile(tileValue, tileIndex, true);

                boolean isWithinBounds = NetworkPlanner.isInBounds(x, y);
                // The flag is set for in-bounds cells whose code has bit 0x1000. 13568 (0x3500),
                // 13569 and 29952 (0x7500) all have it, so every in-bounds cell starts flagged.
                this.flags.setBit(tileIndex, isWithinBounds && (tileValue & 4096) != 0);
            }
        }

        int waterCount = this.random.nextRandom((short) 2, (short) 6);
        // Lake origins are spread over a 76 by 76 layout (5776 = 76 * 76). For example, with four
        // lakes the spacing is 1444. For m = 1 with no jitter, base = 1444 gives lx = 88 + 0 and
        // ly = 46 + 19 = 65.
        int spacing = 5776 / waterCount;

        for (int m = 0; m < waterCount; m++) {
            int base = spacing * m + this.random.nextRandom((short) (-spacing / 2), (short) (spacing / 2));
            if (base < 0) base = 0;

            int lx = 88 + base % 76;
            int ly = 46 + base / 76;
            // Width and height are random multiples of 4, so strips of four columns fill the width
            // exactly.
            int lw = this.random.nextRandom((short) 4, (short) 12) << 2;
            int lh = this.random.nextRandom((short) 4, (short) 12) << 2;

            boolean valid;
            // A lake is dropped if either corner is out of bounds, or if its rectangle plus a
            // 4-cell margin already holds water or, with keepCenterDry, touches the central zone.
            if (!NetworkPlanner.isInBounds(lx, ly) || !NetworkPlanner.isInBounds(lx + lw, ly + lh)) {
                valid = false;
            } else {
                valid = true;
                for (int dy = -4; dy < lh + 4; dy++) {
                    for (int dx = -4; dx < lw + 4; dx++) {
                        int cx = lx + dx;
                        int cy = ly + dy;
                        int terrain = getTile(cx, cy);
                        if (TileCoord.isWater(terrain & 0xFF00)) {
                            valid = false;
                            break;
                        }
                        if (keepCenterDry && isInCentralZone(cx, cy)) {
                            valid = false;
                            break;
                        }
                    }
                    if (!valid) break;
                }
            }

            if (valid) {
                boolean entryFrontLeft = WorldUtils.rollChanceWith(this.random, 50);
                // Column strips start at a random height of 4 to 6, capped at the lake height, and
                // are centred vertically. For example, lh = 16 and extraRows = 5 give a height of
                // 5 and an offset of (16 - 5) / 2 = 5.
                short extraRows = this.random.nextRandom((short) 4, (short) 6);
                int corridorHeight = lh;
                if (extraRows < lh) corridorHeight = extraRows;
                int pdy = (lh - corridorHeight) / 2;

                for (int px = 0; px < lw; px += 4) {
                    // Strips are laid left to right, or right to left when the coin flip fails.
                    int xCursor = entryFrontLeft ? px : (lw - px - 4);
                    int drift = 0;
                    if (WorldUtils.rollChanceWith(this.random, 50)) {
                        drift = 1;
                    } else if (WorldUtils.rollChanceWith(this.random, 50)) {
                        drift = -1;
                    }

                    // Height drifts by +1, -1 or 0 for each strip and is kept between 4 and lh.
                    int newHeight = corridorHeight + drift;
                    if (lh < newHeight) newHeight = lh;
                    if (4 > newHeight) newHeight = 4;
                    corridorHeight = newHeight;

                    // The vertical offset moves by 0 or 1: upward when the strip widened, downward
                    // when it narrowed, and not at all otherwise. It is clamped to 0 to lh - 4,
                    // and the height is then cut so the strip stays inside the lake.
                    short yShift = this.random.nextRandom((short) 0, (short) 1);
                    if (drift > 0) yShift = (short) (-yShift);
                    if (drift == 0) yShift = 0;

                    int desiredDy = pdy + yShift;
                    int maxDy = lh - 4;
                    int clampedDy = desiredDy;
                    if (maxDy < desiredDy) clampedDy = maxDy;
                    if (clampedDy < 0) clampedDy = 0;

                    int remaining = lh - clampedDy;
                    if (remaining < corridorHeight) corridorHeight = remaining;

                    for (int row = 0; row < corridorHeight; row++) {
                        int nx = lx + xCursor;
                        int ny = ly + clampedDy + row;
                        int cell = nx + ny * GRID_WIDTH;

                        for (int col = 0; col < 4; col++) {
                            // Each strip cell gets code 26368 and loses its flag.
                            writeTile((short) 26368, cell + col, true);
                            this.flags.setBit(cell + col, false);
                        }
                    }
                    // The next strip starts from this strip's offset, so the shoreline moves in
                    // small steps.
                    pdy = clampedDy;
                }

                // Assign neighbor info to nearby special tiles
                for (int dx = -4; dx < lw + 4; dx++) {
                    for (int dy = -4; dy < lh + 4; dy++) {
                        int tx = lx + dx, ty = ly + dy;
                        if (TileCoord.isWater(getTile(tx, ty) & 0xFF00)) {
                            short neighbors = NeighbourMask.compute(this, (byte) 0, tx, ty);
                            if (neighbors != 255) {
                                // The first matching neighbour-bit pattern picks a direction from
                                // 21 to 32, and 5 is kept if none matches.
                                int direction = 5;
                                if ((neighbors & 2) == 0 && (neighbors & 32) == 0 && (neighbors & 128) == 0)
                                    direction = 21;
                                else if ((neighbors & 2) == 0 && (neighbors & 16) == 0 && (neighbors & 64) == 0)
                                    direction = 22;
                                else if ((neighbors & 1) == 0 && (neighbors & 32) == 0 && (neighbors & 8) == 0)
                                    direction = 23;
                                else if ((neighbors & 1) == 0 && (neighbors & 16) == 0 && (neighbors & 4) == 0)
                                    direction = 24;
                                else if ((neighbors & 32) != 0 && (neighbors & 16) != 0 && (neighbors & 2) == 0)
                                    direction = 25;
                                else if ((neighbors & 32) != 0 && (neighbors & 16) != 0 && (neighbors & 1) == 0)
                                    direction = 26;
                                else if ((neighbors & 2) != 0 && (neighbors & 1) != 0 && (neighbors & 16) == 0)
                                    direction = 27;
                                else if ((neighbors & 2) != 0 && (neighbors & 1) != 0 && (neighbors & 32) == 0)
                                    direction = 28;
                                else if ((neighbors & 1) != 0 && (neighbors & 16) != 0 && (neighbors & 4) == 0)
                                    direction = 29;
                                else if ((neighbors & 1) != 0 && (neighbors & 32) != 0 && (neighbors & 8) == 0)
                                    direction = 30;
                                else if ((neighbors & 2) != 0 && (neighbors & 16) != 0 && (neighbors & 64) == 0)
                                    direction = 31;
                                else if ((neighbors & 2) != 0 && (neighbors & 32) != 0 && (neighbors & 128) == 0)
                                    direction = 32;

                                // Subtraction binds before the OR, so directions 21 to 32 become
                                // low bytes 0 to 11 under kind 9984.
                                writeTile((short) (9984 | direction - 21), tx + ty * GRID_WIDTH, true);
                                CityModel cityModel = ((GameMain) simcitydeluxe.game.main).state.cityStart.city;
                                // For corner directions, an 11 by 11 block of city cells is
                                // invalidated. Directions 21 and 23 extend it left of the tile and
                                // 21 and 22 above it. The block is clamped to x 84 to 167 and y 42
                                // to 125; for example, direction 21 at (100, 60) covers x 90 to
                                // 100 and y 50 to 60.
                                if (direction >= 21 && direction <= 24) {
                                    int width = 10;
                                    int height = 10;
                                    int sx = 0, sy = 0;
                                    switch (direction) {
                                        case 21:
                                            sx = tx - width > 84 ? tx - width : 84;
                                            sy = ty - height > 42 ? ty - height : 42;
                                            break;
                                        case 22:
                                            sx = tx;
                                            sy = ty - height > 42 ? ty - height : 42;
                                            break;
                                        case 23:
                                            sx = tx - width > 84 ? tx - width : 84;
                                            sy = ty;
                                            break;
                                        case 24:
                                            sx = tx;
                                            sy = ty;
                                            break;
                                    }
                                    int ex = sx + width < 167 ? sx + width : 167;
                                    int ey = sy + height < 125 ? sy + height : 125;
                                    for (int ix = sx; ix <= ex; ix++)
                                        for (int iy = sy; iy <= ey; iy++)
                                            cityModel.invalidateCell(ix, iy);
                                } else if (direction == 25 || direction == 26) {
                                    int offset = 10;
                                    int sy = ty;
                                    if (direction == 25)
                                        sy = sy - offset > 42 ? sy - offset : 42;
                                    int ey = sy + offset;
                                    ey = ey < 125 ? ey : 125;
                                    for (int iy = sy; iy <= ey; iy++)
                                        cityModel.invalidateCell(tx, iy);
                                } else if (direction == 27 || direction == 28) {
                                    int offset = 10;
                                    int sx = tx;
                                    if (direction == 28)
                                        sx = sx - offset > 84 ? sx - offset : 84;
                                    int ex = sx + offset;
                                    ex = ex < 167 ? ex : 167;
                                    for (int ix = sx; ix <= ex; ix++)
                                        cityModel.invalidateCell(ix, ty);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public static boolean isInCentralZone(int x, int y) {
        // A 32 by 32 square, x 110 to 141 and y 68 to 99, centred on the cursor start (126, 84).
        return x >= 110 && x < 142 && y >= 68 && y < 100;
    }

    public final boolean isRoadAt(int x, int y) {
        // The && short-circuits, so getTile runs only when isInBounds is true.
        return NetworkPlanner.isInBounds(x, y)
          && TileCoord.isRoad(getTile(x, y));
    }

    /**
     * Setting a road marks the cell in the building grid and claims building cells within 5.
     * Clearing a road unclaims that neighbourhood, then re-claims around every road still within
     * 10 cells. This order matters: a building that is also covered by another road gets its claim
     * back.
     */
    public final void setRoad(int x, int y, boolean value) {
        BuildingGrid buildingGrid = ((GameMain) simcitydeluxe.game.main).state.cityStart.city.grid;

        if (value) {
            buildingGrid.markCell(x, y, true, true);
        } else {
            Building building = buildingGrid.getBuildingAt(x, y);
            if (building != null)
                building.setCell(x, y, false);
        }

        // Update neighbor markers within 5 cells of the cell
        if (value) {
            updateNeighbors(x, y, true);
            return;
        }

        updateNeighbors(x, y, false);

        // Update neighbors for 10-unit radius around the cell
        int radius = 10;
        int minX = 84, maxX = 167;
        int minY = 42, maxY = 125;

        int startX = x - radius; startX = startX > minX ? startX : minX;
        int endX = x + radius; endX = endX < maxX ? endX : maxX;
        int startY = y - radius; startY = startY > minY ? startY : minY;
        int endY = y + radius; endY = endY < maxY ? endY : maxY;

        for (int ny = startY; ny <= endY; ny++) {
            for (int nx = startX; nx <= endX; nx++) {
                if (TileCoord.isRoad(getTile(nx, ny)))
                    updateNeighbors(nx, ny, true);
            }
        }
    }

    /**
     * For each cell in the square of radius 5 around (x, y), clamped to x 84 to 167 and y 42 to
     * 125, any building found there has the claim bit for that cell set to value.
     */
    private static void updateNeighbors(int x, int y, boolean value) {
        int minX = 84, maxX = 167;
        int minY = 42, maxY = 125;
        int radius = 5;

        int startX = x - radius; startX = startX > minX ? startX : minX;
        int endX = x + radius; endX = endX < maxX ? endX : maxX;
        int startY = y - radius; startY = startY > minY ? startY : minY;
        int endY = y + radius; endY = endY < maxY ? endY : maxY;

        BuildingGrid buildingGrid = ((GameMain) simcitydeluxe.game.main).state.cityStart.city.grid;
        for (int ny = startY; ny <= endY; ny++) {
            for (int nx = startX; nx <= endX; nx++) {
                Building building = buildingGrid.getBuildingAt(nx, ny);
                if (building != null) {
                    int index = building.toIndex(nx, ny);
                    building.claimed.setBit(index, value);
                }
            }
        }
    }

    /**
     * Deletes the four ints of one entry from the highest offset down, e.g. offsets 11, 10, 9 and
     * 8 for entry 2, so each removeAt hits a slot not yet shifted. Later entries then move down by
     * one position.
     */
    private void removeEntry(int index) {
        int baseOffset = index * 4;
        int startOffset = baseOffset + 4 - 1;
        for (int i = startOffset; i >= baseOffset; i--)
            this.stack.removeAt(i);
    }

    public final void setStateOf(int index, byte value) {
        this.stack.items[index * 4 + 3] = value;
    }

    /** Number of recorded tile-change entries in the undo history. */
    public final int historyCount() {
        // Integer division by 4, since stack.size always grows in steps of four.
        return this.stack.size / 4;
    }

    /** Returns the tile value that was in the map before the change at historyIndex. */
    public final short getSavedTile(int historyIndex) {
        return (short) this.stack.items[historyIndex * 4 + 1];
    }

    /** Returns the flag value that was in the map before the change at historyIndex. */
    private boolean isSavedFlagged(int historyIndex) {
        return this.stack.items[historyIndex * 4 + 2] != 0;
    }

    public final boolean isBlocked(int x, int y) {
        // Same result as isReserved, bit 0x4000 of the tile.
        return isReserved(x, y);
    }
}
