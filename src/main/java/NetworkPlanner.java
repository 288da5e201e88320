/**
 * Builds a grid of cells over the 84 by 84 tile area at (84, 42) and routes capacity along it to
 * provider buildings. Static helpers alongside scale values and format counts and money.
 * rebuildGrid must run first: it sizes the grid from signal 0, resets every cell, then marks road
 * tiles, building outlines and, for kinds 1 and 2, provider footprints. distributeCapacity then
 * calls findRoute once per provider that has a deficit, clearing parent links through resetVisited
 * between searches. findRoute adds each grant to cell depths along its path, so load builds up
 * across calls.
 */
public final class NetworkPlanner {
    private BuildingGrid cityMap;
    private CityManager stats;
    private TileMap terrain;

    /**
     * Cell grid the route search runs on; a cell with depth zero cannot be entered, and otherwise
     * its depth also accumulates the load routed through it.
     */
    public CellGrid grid;

    private TileHashSet openQueue;
    private TileHashSet reachQueue;
    /**
     * Every cell queued since the last resetVisited, so that its parent link can be cleared
     * afterwards.
     */
    private ObjectList visited;
    public DistanceComparator weights;

    /**
     * Provider lists 0 and 1 from CityManager, indexed by kind - 1.
     */
    private ObjectList[] typeLists;
    // x/y offset pairs of the four neighbouring cells
    private int[] neighborOffsets;
    public LinkedSortList[] roadLists;
    public NodeIterator[] cursors;

    public boolean dirty;
    
    public static int manhattanDistance(int x1, int y1, int x2, int y2) {
        return Math.abs(x2 - x1) + Math.abs(y2 - y1);
    }

    /**
     * findRoute uses this to rank the four neighbours against the target; comparing needs no
     * square root.
     */
    public static int squaredDistance(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return dx * dx + dy * dy;
    }

    public static int toIndex(int x, int y) {
        // Flattens a tile in the 84 by 84 area starting at (84, 42); for example, (85, 43) gives 1
        // * 84 + 1 = 85.
        return (x - 84) * 84 + (y - 42);
    }

    public static boolean isInBounds(int x, int y) {
        boolean inside = false;
        if (x < 168 && (x) >= 84) {
            if (y < 126 && (y) >= 42) {
                inside = true;
            }
        }
        return inside;
    }

    public static ShortString formatCount(int amount) {
        ChannelState channel = ImageCache.getEntry(-2144894915);
        ShortString first = ((ShortString) channel.source.getObjectAt(6));
        ShortString second = ((ShortString) channel.source.getObjectAt(7));
        ShortString third = ((ShortString) channel.source.getObjectAt(8));
        ImageCache.release(channel);

        short firstChar = first.chars[0];
        short secondChar = second.chars[0];
        short thirdChar = third.chars[0];

        ShortString result = new ShortString(amount);
        // Amounts above 1000 are cut to two or three leading digits plus a suffix character. For
        // example, 12345 has 5 digits and 5 % 3 = 2, so it becomes '12' plus the second character,
        // and 123456 becomes '123' plus that character. From 1000000 on, the third character is
        // used instead.
        if (amount > 1000) {
            int group = ValueTracker.lengthOf(result.chars) % 3;
            short sep = (amount < 1000000) ? secondChar : thirdChar;
            int groupLen = (group == 0) ? 3 : 2;
            result.set(result.substring(0, groupLen));
            result.insertChar(groupLen, sep);
            // With one digit in the leading group, the second digit is kept behind the first
            // character, or dropped if it is zero. For example, 1500 becomes '1', first character,
            // '5', suffix, while 1050 becomes '1' plus the suffix.
            if (group == 1) {
                if (result.chars[1] != '0') {
                    result.insertChar(1, firstChar);
                } else {
                    result.deleteChars(1, 1);
                }
            }
        }

        return new ShortString(result);
    }

    public static int scaleByRating(int value) {
        // Example: a signal 0 of 350000 gives 50 percent, so value 200 is halved to 100 and then
        // scaled to 50; the percentage is held between 15 and 85.
        int half = value * 50 / 100;
        int pct = CityModel.getInstance().map.signals.getValue((byte) 0) * 100 / 700000;
        int capped = (pct < 85) ? pct : 85;
        int clamped = (15 > capped) ? 15 : capped;
        return half * clamped / 100;
    }

    public static int getPopulationScale() {
        int bonus = 0;
        if (((GameMain) simcitydeluxe.game.main).state.cityStart.isScenario()) {
            CityStatus status = ((GameMain) simcitydeluxe.game.main).state.playState.target;
            int selected = status.selectedIndex;
            bonus = (selected == 3 || (selected == 1 && status.usesSecondGoals())) ? 5000 : 0;
        }
        // Signal 0 is divided by 10000, or by 5000 when the scenario bonus applies, then clamped
        // to 1..10; for example, 45000 gives 4, or 9 with the bonus.
        int perSecond = CityModel.getInstance().map.signals.getValue((byte) 0) / (10000 - bonus);
        int capped = (perSecond < 10) ? perSecond : 10;
        int result = (capped > 1) ? capped : 1;
        return result;
    }

    public static int scaleByLevel(byte kind, int value) {
        int result = value;
        // Kinds 9 and 13 scale by getPopulationScale percent, kind 8 keeps 5 percent, and any
        // other kind returns the value unchanged.
        if (kind != 9 && kind != 13) {
            if (kind == 8) {
                result = value * 5 / 100;
            }
        } else {
            result = value * getPopulationScale() / 100;
        }
        return result;
    }

    public static ShortString formatMoney(int amount, boolean withSign) {
        // A negative amount is formatted as its magnitude with the '$' prefix, then '-' is
        // inserted at position 1, right after that sign.
        if (amount < 0) {
            int magnitude = amount;
            int negFlag = 0;
            if (amount < 0) {
                negFlag = 1;
            }
            if (negFlag != 0) {
                magnitude = -magnitude;
            }
            ShortString text = formatMoney(magnitude, true);
            if (magnitude != 0) {
                int signChar = negFlag != 0 ? '-' : '+';
                text.insertChar(1, (short) signChar);
            }
            return text;
        }

        ChannelState channel = ImageCache.getEntry(-2144894915);
        ShortString separator = (ShortString) channel.source.getObjectAt(5);
        ImageCache.release(channel);
        short groupSep = separator.chars[0];

        ShortString out = new ShortString('\0');
        // Each pass prepends the lowest three digits, zero padded, and the separator character;
        // for example, 1234567 yields groups 1, 234 and 567, and 1005 yields 1 and 005.
        for (; amount >= 1000; amount /= 1000) {
            ShortString group = new ShortString(amount % 1000);
            while (ValueTracker.lengthOf(group.chars) < 3) {
                group.insertChar(0, (short) '0');
            }
            out.set(group.plus(out));
            out.insertChar(0, groupSep);
        }

        out.set(new ShortString(amount).plus(out));
        if (withSign) {
            out.insertChar(0, (short) '$');
        }
        return out;
    }
    
    public NetworkPlanner() {
    }
    
    public NetworkPlanner(BuildingGrid cityMap, TileMap terrain) {
        this.typeLists = new ObjectList[2];
        this.neighborOffsets = new int[8];
        this.roadLists = new LinkedSortList[2];
        this.cursors = new NodeIterator[2];
        this.cityMap = cityMap;
        this.stats = CityManager.getInstance();
        this.terrain = terrain;
        
        this.grid = new CellGrid();
        this.openQueue = new TileHashSet(this.grid);
        this.reachQueue = new TileHashSet(this.grid);
        this.visited = new ObjectList(20, 20);
        
        this.weights = new DistanceComparator();
        
        // Offsets are stored as pairs (0,-1), (1,0), (0,1), (-1,0); findRoute steps through them
        // two entries at a time.
        neighborOffsets[0] = 0;
        neighborOffsets[1] = -1;
        neighborOffsets[2] = 1;
        neighborOffsets[3] = 0;
        neighborOffsets[4] = 0;
        neighborOffsets[5] = 1;
        neighborOffsets[6] = -1;
        neighborOffsets[7] = 0;
        
        int index = 0;
        // Road lists and cursors copy building slots 1 and 2 of the map.
        for (int slot = 1; slot <= 2; slot++) {
            roadLists[index] = cityMap.buildingLists[slot];
            cursors[index] = cityMap.buildingCursors[slot];
            index++;
        }
        
        
        CityManager manager = CityManager.getInstance();
        for (int i = 0; i <= 1; i++)
            typeLists[i] = manager.providers[i];
        
    }
    
    public final void rebuildGrid(byte kind, boolean force, SortedSpriteList sprites) {
        CellGrid cellGrid = this.grid;

        // large cities use 2x2 tiles per cell
        boolean large = this.stats.signals.getValue((byte) 0) >= 100000;
        // At 100000 or more, cells are 2 tiles wide with offset 84/42, so tile (84, 42) maps to
        // cell (0, 0) and the area fits in 42 cells per side. Below that, cell coordinates equal
        // tile coordinates, with origin 84/42.
        if (large) {
            cellGrid.cellSize = 2;
            cellGrid.originX = 0;
            cellGrid.originY = 0;
            cellGrid.offsetX = 84;
            cellGrid.offsetY = 42;
            cellGrid.width = 42;
            cellGrid.height = 42;
        } else {
            cellGrid.cellSize = 1;
            cellGrid.originX = 84;
            cellGrid.originY = 42;
            cellGrid.offsetX = 0;
            cellGrid.offsetY = 0;
            cellGrid.width = 84;
            cellGrid.height = 84;
        }

        // Resets every cell covering the area to no parent, its own coordinates and depth 0; in
        // 2-tile mode each cell is reset once per tile it covers.
        for (int x = 84; x < 168; x++) {
            for (int y = 42; y < 126; y++) {
                int cellXPos = (x - cellGrid.offsetX) / cellGrid.cellSize;
                int cellYPos = (y - cellGrid.offsetY) / cellGrid.cellSize;
                CostNode node = cellGrid.cells[cellGrid.indexOf(cellXPos, cellYPos)];
                node.parent = null;
                node.x = cellXPos;
                node.y = cellYPos;
                node.depth = 0;
            }
        }

        for (int x = 84; x < 168; x++) {
            for (int y = 42; y < 126; y++) {
                int tile = this.terrain.getTile(x, y);
                int tileKind = tile & 0xFF00;
                // Only tiles whose high byte gives kind 0x8600 or 0xA600 get marked.
                boolean road = (tileKind == 34304 || tileKind == 42496);
                if (road) {
                    this.grid.markCell(x, y);
                }
            }
        }

        for (int index = 0; index < 3; index++) {
            NodeIterator it = cityMap.buildingCursors[index];
            it.current = null;
            it.next = it.list.head;
            while (it.hasNext()) {
                Building bld = (Building) it.next();
                int minX = bld.maxX - bld.width + 1;
                int maxX = bld.maxX;
                int minY = bld.maxY - bld.height + 1;
                int maxY = bld.maxY;
                int midX = (minX + maxX) / 2;
                int midY = (minY + maxY) / 2;
                for (int x = minX; x <= maxX; x++) {
                    for (int y = minY; y <= maxY; y++) {
                        // Marks the outline plus the middle row and column of each footprint; for
                        // a 5 by 5 building, only the cells at offsets (1,1), (1,3), (3,1) and
                        // (3,3) from its corner stay unmarked.
                        if (x == minX || x == maxX || y == minY || y == maxY || x == midX || y == midY) {
                            this.grid.markCell(x, y);
                        }
                    }
                }
            }
        }

        // Only kinds 1 and 2 get coverage. Providers in both lists are marked with this kind's
        // index, but accumulators are reset only in the list matching the kind, and only when
        // force is set.
        if (kind > 0 && kind <= 2) {
            byte typeIndex = (byte) (kind - 1);
            for (int t = 0; t < 2; t++) {
                ObjectList list = typeLists[t];
                boolean isTarget = force && t == typeIndex;
                for (int i = 0; i < list.size; i++) {
                    markCoverage(typeIndex, (CityBuilding) list.get(i), isTarget);
                }
            }

            if (sprites != null) {
                DataHolder holder = new DataHolder(sprites);
                while (holder.data.hasNext()) {
                    Entity entity = (Entity) holder.data.next();
                    if (entity.isBuilding()) {
                        CityBuilding building = (CityBuilding) entity;
                        // Unzoned buildings among the sprites that have a negative value for this
                        // kind are also marked, always with force.
                        if (!building.isZoned() && building.getValue(typeIndex) < 0) {
                            markCoverage(typeIndex, building, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Hands amount out to providers of kind 1 or 2 whose value exceeds their accumulator, routing
     * each one from the start point. It returns the total routed, or 1 when routes were found but
     * carried nothing, so a found route is never reported as 0.
     */
    public final int distributeCapacity(byte kind, int startX, int startY, int amount) {
        boolean anyFound = false;
        byte typeIndex = (byte)(kind - 1);
        ObjectList list = typeLists[typeIndex];
        int total = 0;
        if (amount > 0) {
            for (int idx = 0; idx < list.size; idx++) {
                CityBuilding building = (CityBuilding) list.get(idx);
                int deficit = building.getValue(typeIndex) - building.accumulators[(typeIndex)];
                if (deficit <= 0) {
                    continue;
                }
                if (building.shouldRefresh()) {
                    // Asks for the smaller of what is left and this building's deficit; for
                    // example, amount 100 and deficit 30 asks for 30, leaving up to 70 for later
                    // buildings.
                    int take = (amount < deficit) ? amount : deficit;
                    // Parent links from the previous search are cleared first, while depth, which
                    // holds the load, is kept.
                    resetVisited(false);
                    int route = findRoute(kind, startX, startY, building.x, building.y, take);
                    // A negative result, meaning no path or a path already past capacity, counts
                    // as not found.
                    if (route >= 0) {
                        anyFound = true;
                        building.addAccumulated(typeIndex, route);
                        total += route;
                        amount -= route;
                        if (amount == 0) {
                            break;
                        }
                    }
                }
            }
        }
        if (total == 0 && anyFound) {
            return 1;
        }
        return total;
    }

    // Searches the cell grid from start to end, trying the neighbour closest to the target first,
    // and adds the transferred amount along the found path.
    public final int findRoute(byte kind, int startX, int startY, int endX, int endY, int limit) {
        CellGrid cells = this.grid;
        int startCX = (startX - cells.offsetX) / cells.cellSize;
        int startCY = (startY - cells.offsetY) / cells.cellSize;
        int endCX = (endX - cells.offsetX) / cells.cellSize;
        int endCY = (endY - cells.offsetY) / cells.cellSize;

        // When start and end fall in the same cell no path is needed, so the full limit is
        // granted.
        if (startCX == endCX && startCY == endCY) {
            return limit;
        }

        int result = -1;
        this.openQueue.clear();
        reachQueue.clear();

        CostNode[] cellArr = cells.cells;
        int startIdx = cells.indexOf(startCX, startCY);
        CostNode start = cellArr[startIdx];

        this.openQueue.add(start);
        visited.add(start);

        while (this.openQueue.size > 0) {
            TileHashSet queue = this.openQueue;
            CostNode current = queue.tail;
            queue.tail = queue.tail.next;
            if (queue.tail == null) {
                queue.head = null;
            }
            queue.size--;
            queue.buckets[queue.indexer.indexOf(current.x, current.y)] = null;
            reachQueue.add(current);

            if (current.x != endCX || current.y != endCY) {
                // Kind 0 expands only nodes whose depth is at most 8000, so heavily loaded cells
                // stop its search.
                if (kind != 0 || current.depth < 8001) {
                    int minX = cells.originX;
                    int minY = cells.originY;
                    int maxX = cells.width + cells.originX;
                    int maxY = cells.height + cells.originY;

                    int curX = current.x;
                    int curY = current.y;

                    int bestDir = 0;
                    int bestDist = Limits.intMax;
                    for (int dir = 0; dir < 4; dir++) {
                        int off = dir << 1;
                        int dist = squaredDistance(curX + neighborOffsets[off], curY + neighborOffsets[off + 1], endCX, endCY);
                        if (dist < bestDist) {
                            bestDist = dist;
                            bestDir = dir;
                        }
                    }

                    // Neighbours are added starting from the direction after the closest one, so
                    // the closest is added last; for example, bestDir 1 gives startDir 4 and
                    // offsets 4, 6, 0, 2.
                    int startDir = (bestDir + 1 << 1) & 7;
                    for (int step = 0; step < 8; step += 2) {
                        int dirIdx = startDir + step & 7;
                        int nx = curX + neighborOffsets[dirIdx];
                        int ny = curY + neighborOffsets[dirIdx + 1];

                        if (nx >= minX && nx < maxX && ny >= minY && ny < maxY) {
                            CostNode neighbor = cells.cells[cells.indexOf(nx, ny)];
                            // A neighbour joins the open set only if its depth is above zero and
                            // it is neither queued nor reached; the visited list records it for
                            // resetVisited.
                            if (neighbor.depth > 0 && !reachQueue.contains(neighbor) && !this.openQueue.contains(neighbor)) {
                                neighbor.parent = current;
                                this.openQueue.add(neighbor);
                                visited.add(neighbor);
                            }
                        }
                    }
                }
                continue;
            }

            // Capacity left is 8000 minus parent.computeDepth, and the grant is the smaller of
            // that and limit; for example, 8000 - 7950 = 50 with limit 100 grants 50.
            int cost = 8000 - current.parent.computeDepth(this.grid);
            int amount = limit;
            if (cost < limit) {
                amount = cost;
            }

            result = amount;
            if (amount > 0) {
                int remaining = amount;
                CostNode walk = current;
                while (true) {
                    int wx = cells.cellSize * walk.x;
                    int worldX = cells.offsetX + wx;
                    int wy = cells.cellSize * walk.y;
                    int worldY = cells.offsetY + wy;
                    // Walks the parent chain back to the start, adding the grant to the depth of
                    // each cell whose world position holds no building.
                    if (this.cityMap.getBuildingAt(worldX, worldY) == null) {
                        walk.depth += remaining;
                    }
                    walk = walk.parent;
                    if (walk == null) {
                        break;
                    }
                }
            }
            break;
        }
        return result;
    }

    private void markCoverage(byte kind, CityBuilding building, boolean force) {
        // Forced coverage flags the building as pending and zeroes its accumulator for this kind.
        if (force) {
            building.pending = true;
            building.accumulators[(kind)] = 0;
        }

        short maxX = building.x;
        int minX = maxX - building.getSize() + 1;
        short maxY = building.y;
        int minY = maxY - building.getSize() + 1;

        boolean onNetwork = false;
        // Footprint cells with depth zero get marked; any cell already above zero means the
        // building touches the network.
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                if (this.grid.cellAt(x, y).depth > 0) {
                    onNetwork = true;
                } else {
                    this.grid.markCell(x, y);
                }
            }
        }

        // Otherwise, if a building stands at the corner, cells are marked eastward along row maxY
        // until a cell with depth above zero is reached.
        if (onNetwork || cityMap.findBuildingAt(maxX, maxY) == null) {
            return;
        }
        int x = maxX + 1;
        CostNode node = this.grid.cellAt(x, maxY);
        while (node.depth == 0) {
            this.grid.markCell(x, maxY);
            x = x + 1;
            node = this.grid.cellAt(x, maxY);
        }
    }

    public final void resetVisited(boolean setDepth) {
        for (int i = 0; i < this.visited.size; i++) {
            CostNode node = (CostNode) this.visited.get(i);
            node.parent = null;
            // With setDepth, each visited cell goes back to depth 1, which drops its load but
            // keeps it enterable.
            if (setDepth) {
                node.depth = 1;
            }
        }
        ObjectList list = this.visited;
        for (int i = 0; i < list.size; ++i) {
            list.elements[i] = null;
        }
        list.size = 0;
    }
}
