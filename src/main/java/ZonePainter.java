/**
 * Area tool built on the line tracer.
 * <p>
 * Traced areas are recorded in the supplied {@link TileMap}, and the budget's running cost is kept up to date:
 * 5 for each road tile and 5 for each cell of a building counted in the traced area.
 */
public final class ZonePainter extends LineTracer {
    /**
     * Map that records the traced area; addStrip and removeStrip change it in step with the budget
     * cost.
     */
    private TileMap tileMapZones;

    public ZonePainter(TileMap map) {
        this.tileMapZones = map;
    }

    public final void start(int x, int y) {
        TileMap zones = tileMapZones;
        // The starting cell is charged before recording is switched on and the cell is cleared,
        // then the tracer takes over from this point.
        applyArea(x, y, 1, 1, true);
        zones.recording = true;
        zones.clearTiles(x, y, 1, 1);
        super.start(x, y);
    }

    public final void reset() {
        // Commits the trace: every cell of the traced rectangle loses its road or building mark,
        // and unfinished buildings that are not zoned are demolished; afterwards the pending cost
        // is taken from the funds.
        tileMapZones.clearHistory();
        // The rectangle runs back from the maximum corner by the span; for example maxX 10 with
        // spanX 3 gives columns 8 to 10.
        int cx = getMaxX() - getSpanX() + 1;
        int cy = getMaxY() - getSpanY() + 1;
        int mx = getMaxX();
        int my = getMaxY();
        for (int col = cx; col <= mx; col++) {
            for (int row = cy; row <= my; row++) {
                CityModel model = ((GameMain) simcitydeluxe.game.main).state.cityStart.city;
                BuildingGrid ownership;
                ownership = model.grid;
                // The road test here reads TileMap.getCurrent(), not tileMapZones.
                if (TileCoord.isRoad(TileMap
                        .getCurrent()
                        .getTile(col, row))) {
                    model.roads.removeRoad(col, row);
                } else if (ownership.findBuildingAt(col, row) != null) {
                    ownership.markCell(col, row, false, false);
                }
                Entity entity;
                if ((entity = model.map.findEntityAt(col, row)) != null &&
                        entity.isBuilding() &&
                        !((CityBuilding) entity).isZoned() &&
                        !entity.isBeingRemoved()) {
                    short baseY = entity.y;
                    short baseX = entity.x;
                    // The building is looked up again at its own x and y so that its anchor record
                    // is the one checked and demolished.
                    CityBuilding anchor =
                            (CityBuilding) model.map.findEntityAt(baseX, baseY);
                    // Finished buildings are left standing; only an unfinished one adds its
                    // capacity to razedValue before removal.
                    if (!anchor.isFinished()) {
                        model.razedValue += anchor.getCapacity();
                        model.map.demolish(anchor, false);
                        model.invalidateCell(baseX, baseY);
                    }
                }
            }
        }
        super.reset();
        // For example funds 1000 and pendingCost 40 give a balance of 960, after which pendingCost
        // is zeroed so the cost is not charged twice.
        int balance = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.budget.funds -
                ((GameMain) simcitydeluxe.game.main).state.cityStart.session.budget.pendingCost;
        ((GameMain) simcitydeluxe.game.main).state.cityStart.session.budget.pendingCost = 0;
        ((GameMain) simcitydeluxe.game.main).state.cityStart.session.budget.setBalance(balance);
        ((GameMain) simcitydeluxe.game.main).state.cityStart
                .terrain.cursor.applyMode();
    }

    /**
     * Drops the trace without charging: the pending cost is discarded instead of being deducted
     * from the funds.
     */
    public final void clear() {
        super.clear();
        ((GameMain) simcitydeluxe.game.main).state.cityStart.session.budget.pendingCost = 0;
        tileMapZones.clearHistory();
    }

    public final void addStrip(int x, int y, int width, int height) {
        // Cost is added before the tiles are cleared, while removeStrip removes the tiles first
        // and then subtracts the cost.
        applyArea(x, y, width, height, true);
        tileMapZones.clearTiles(x, y, width, height);
    }

    public final void removeStrip(int x, int y, int width, int height) {
        tileMapZones.removeInRect(x, y, width, height);
        applyArea(x, y, width, height, false);
    }

    /**
     * Walks the rectangle whose bottom-right corner is x,y and which reaches back width columns
     * and height rows; each road tile counts 1, and building cells count as described below.
     */
    private void applyArea(int x, int y,
                           int width, int height, boolean addCost
    ) {
        CityManager cityManager = CityManager.getInstance();
        int total = 0;
        int rowStart = y - height + 1;
        int colStart = x - width + 1;
        for (int col = colStart; col <= x; col++) {
            for (int row = rowStart; row <= y; row++) {
                if (TileCoord.isRoad(tileMapZones
                        .getTile(col, row))) {
                    total++;
                } else {
                    Entity entity;
                    if ((entity = cityManager.findEntityAt(col, row)) != null &&
                            entity.isBuilding()
                    ) {
                        CityBuilding building = (CityBuilding) entity;
                        // The cell passes only once col and row reach the smaller of the
                        // building's anchor and x,y.
                        int qx = building.x < x ? building.x : x;
                        int qy = building.y < y ? building.y : y;
                        if (qx <= col && qy <= row) {
                            boolean outsideSpan;
                            if (addCost) {
                                // The footprint is a square of side getSize() ending at the
                                // anchor; for example anchor 12,7 with size 3 covers columns 10 to
                                // 12 and rows 5 to 7.
                                short footprintX =
                                        (short) (building.x - building.getSize() + 1);
                                short footprintY =
                                        (short) (building.y - building.getSize() + 1);
                                short footprintSize =
                                        (short) building.getSize();
                                short spanX = (short) getSpanX();
                                short spanY = (short) getSpanY();
                                short rightEdge = (short) (getMaxX() - spanX + 1);
                                short bottomEdge = (short) (getMaxY() - spanY + 1);
                                outsideSpan = StatsTracker.intersects(footprintX, footprintY,
                                        footprintSize, footprintSize, rightEdge,
                                        bottomEdge, spanX, spanY);
                                // The footprint is tested against the whole traced span, and the
                                // cell counts only when StatsTracker.intersects returns false.
                                outsideSpan = !outsideSpan;
                            } else {
                                short footprintX = (short) (building.x - building.getSize() + 1);
                                short footprintY = (short) (building.y - building.getSize() + 1);
                                short footprintSize = (short) building.getSize();
                                int span = getSpanX();
                                int spanY = getSpanY();
                                int maxX = getMaxX();
                                int paintActualX = maxX - span + 1;
                                int maxY = getMaxY();
                                int paintActualY = maxY - spanY + 1;
                                int paintLogicX = paintActualX;
                                int paintLogicY = paintActualY;
                                int paintLogicSpanX = span;
                                int paintLogicSpanY = spanY;
                                // The span is trimmed by the strip being removed: if the strip's
                                // left edge differs from the span's, the strip lies on the right;
                                // for example a span over columns 5 to 9 with x 9 and width 2
                                // leaves columns 5 to 7. Rows are checked only when both column
                                // edges match.
                                if (paintActualX != x - width + 1) {
                                    paintLogicSpanX = span - width;
                                } else if (maxX != x) {
                                    paintLogicX = x + 1;
                                    paintLogicSpanX = span - width;
                                } else if (paintActualY != rowStart) {
                                    paintLogicSpanY = spanY - height;
                                } else if (maxY != y) {
                                    paintLogicY = y + 1;
                                    paintLogicSpanY = spanY - height;
                                }
                                outsideSpan = StatsTracker.intersects(footprintX, footprintY,
                                        footprintSize, footprintSize, (short) paintLogicX,
                                        (short) paintLogicY, (short) paintLogicSpanX,
                                        (short) paintLogicSpanY);
                                outsideSpan = !outsideSpan;
                            }
                            if (outsideSpan) {
                                // Each qualifying cell adds the building's full area; for example
                                // a size 3 building adds 9.
                                total += building.getSize() * building.getSize();
                            }
                        }
                    }
                }
            }
        }
        // For example 2 road tiles plus one qualifying cell of a size 2 building give (2 + 4) * 5
        // = 30, which is added when painting and subtracted when removing.
        total *= 5;
        ((GameMain) simcitydeluxe.game.main).state.cityStart.session.budget.addCost(
                addCost ? total : -total
        );
    }
}
