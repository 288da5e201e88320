/**
 * Scores how well per-cell weights cover buildings' needs. evaluate resets the sum, scores each
 * not fully occupied building in list 0, and in lists 1 and 2 only when allZones is set, then
 * finish sets the value to the average score times 255/100. Weights are stored as bytes divided by
 * scale and multiplied back on read. setValue is overridden to do nothing, so the value changes
 * only through assign, finish and the base class.
 */
public class ZoneScorer extends ValueTracker {
    public int total;
    public int hits;
    public int penalty;
    public int scale;
    private boolean allZones;
    /**
     * One byte weight per grid cell, addressed with NetworkPlanner.toIndex.
     */
    private byte[] cache = new byte[7056];

    public ZoneScorer(byte kind, int peakValue, boolean variant) {
        super(kind);
        scale = peakValue;
        allZones = variant;
        // Kind 7 starts every cell at weight 6, other kinds at 0.
        int fillValue = (kind == 7 ? 6 : 0);
        for (int i = 0; i < cache.length; i++)
            cache[i] = (byte)fillValue;
    }

    public void evaluate(BuildingGrid grid, SortedSpriteList sprites) {
        total = 0;
        hits = 0;
        NodeWalker scoredBuildings = new NodeWalker(
                        grid.buildingLists[0]);
        while (scoredBuildings.nodes.hasNext())
            scoreCell((Building)scoredBuildings.nodes.next());
        if (allZones) {
            // The same walker is pointed at the next list and rewound rather than rebuilt.
            scoredBuildings.nodes.list = grid.buildingLists[1];
            scoredBuildings.nodes.next = grid.buildingLists[1].head;
            scoredBuildings.nodes.current = null;
            while (scoredBuildings.nodes.hasNext())
                scoreCell((Building)scoredBuildings.nodes.next());
            scoredBuildings.nodes.list = grid.buildingLists[2];
            scoredBuildings.nodes.next = grid.buildingLists[2].head;
            scoredBuildings.nodes.current = null;
            while (scoredBuildings.nodes.hasNext())
                scoreCell((Building)scoredBuildings.nodes.next());
        }
        finish(grid);
    }

    // Deliberately ignores direct updates; the value is set through assign, onAfter and finish.
    @Override
    public final void setValue(int value) {}

    public final void assign(int value) {
        super.setValue(value);
    }

    /** Starts a new evaluation: the value so far becomes the previous one */
    public final void reset() {
        commit();
        total = 0;
        hits = 0;
    }

    public final void accumulate(int value) {
        total += value;
        hits++;
    }

    public void scoreCell(Building building) {
        // Fully occupied buildings are skipped and don't count as hits.
        if (!building.isFullyOccupied()) {
            int score = 100;
            int maxX = building.maxX,
                maxY = building.maxY,
                minX = (maxX - building.width) + 1,
                minY = (maxY - building.height) + 1;
            int needed = NetworkPlanner.scaleByLevel(kind, building.population);
            // A building that needs nothing scores a full 100.
            if (needed > 0) {
                score = 0;
                // Each free cell adds penalty plus its weight, clamped to 0 up to the cap: need 50
                // on area 4 gives cap 13, four free cells of weight 20 add 52, and 100 times 52/50
                // = 104 is limited to 100.
                int weight = (needed / building.area) + 1;
                for (int i = minX; i <= maxX; i++) {
                    for (int j = minY; j <= maxY; j++) {
                        if (!building.isOccupiedAt(i, j)) {
                            int cover = penalty + weightAt(NetworkPlanner.toIndex(i, j));
                            cover = cover > 0 ? cover : 0;
                            score += cover < weight ? cover : weight;
                        }
                    }
                }

                score = 100 * score / needed;
                score = score < 100 ? score : 100;
            }
            accumulate(score);
        }
    }

    public void finish(BuildingGrid g) {
        // For example total 150 over 2 hits gives 75, then 75 times 255/100 = 191.
        int value = hits == 0 ? 0 : ((total / hits) * 255) / 100;
        super.setValue(value);
    }

    public final int weightAt(int i) {
        return cache[i] * scale;
    }

    public final void setWeight(int idx, int weight) {
        // Stored scaled down and clamped to the Limits byte range: scale 10 stores 1234 as 123,
        // which weightAt reads back as 1230.
        weight /= scale;
        int maxWeight = Limits.byteMax;
        int minWeight = Limits.byteMin;
        if (weight > maxWeight)
            weight = maxWeight;
        else if (weight < minWeight)
            weight = minWeight;
        cache[idx] = (byte)weight;
    }

    public static boolean isNear(int x1, int y1, int x2, int y2, int maxDist) {
        // Only the first point is bounds-checked; the squared distance must be strictly below
        // maxDist.
        boolean inBounds = NetworkPlanner.isInBounds(x1, y1);
        boolean inDistance = MathUtil.power(x1 - x2, 2)
                        + MathUtil.power(y1 - y2, 2) < maxDist;
        return inBounds & inDistance;
    }
}
