public class ZoneScorer extends ValueTracker {
    public int total;
    public int hits;
    public int penalty;
    public int scale;
    private boolean useBonus;
    private byte[] cache = new byte[7056];

    public ZoneScorer(byte group, int peakValue, boolean variant) {
        super(group);
        scale = peakValue;
        useBonus = variant;
        int fillValue = (group == 7 ? 6 : 0);
        for (int i = 0; i < cache.length; i++)
            cache[i] = (byte)fillValue;
    }

    public void evaluate(BuildingGrid buildingLists, SortedSpriteList buildingInfo) {
        total = 0;
        hits = 0;
        NodeWalker scoredBuildings = new NodeWalker(
                        buildingLists.buildingLists[0]);
        while (scoredBuildings.nodes.hasNext())
            scoreCell((Building)scoredBuildings.nodes.next());
        if (useBonus) {
            scoredBuildings.nodes.list = buildingLists.buildingLists[1];
            scoredBuildings.nodes.next = buildingLists.buildingLists[1].head;
            scoredBuildings.nodes.current = null;
            while (scoredBuildings.nodes.hasNext())
                scoreCell((Building)scoredBuildings.nodes.next());
            scoredBuildings.nodes.list = buildingLists.buildingLists[2];
            scoredBuildings.nodes.next = buildingLists.buildingLists[2].head;
            scoredBuildings.nodes.current = null;
            while (scoredBuildings.nodes.hasNext())
                scoreCell((Building)scoredBuildings.nodes.next());
        }
        finish(buildingLists);
    }

    // Deliberately ignores direct updates; the value is set through assign, onAfter and finish.
    @Override
    public final void setValue(int value) {}

    public final void assign(int value) {
        super.setValue(value);
    }

    public final void onAfter(int value) {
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

    public void scoreCell(Building buildingInfo) {
        if (!buildingInfo.isFullyOccupied()) {
            int newtotal = 100;
            int maxX = buildingInfo.maxX,
                maxY = buildingInfo.maxY,
                minX = (maxX - buildingInfo.width) + 1,
                minY = (maxY - buildingInfo.height) + 1;
            int idx = NetworkPlanner.scaleByLevel(kind, buildingInfo.population);
            if (idx > 0) {
                newtotal = 0;
                int weight = (idx / buildingInfo.area) + 1;
                for (int i = minX; i <= maxX; i++) {
                    for (int j = minY; j <= maxY; j++) {
                        if (!buildingInfo.isOccupiedAt(i, j)) {
                            int col = penalty + weightAt(NetworkPlanner.toIndex(i, j));
                            col = col > 0 ? col : 0;
                            newtotal += col < weight ? col : weight;
                        }
                    }
                }

                newtotal = 100 * newtotal / idx;
                newtotal = newtotal < 100 ? newtotal : 100;
            }
            accumulate(newtotal);
        }
    }

    public void finish(BuildingGrid g) {
        int value = hits == 0 ? 0 : ((total / hits) * 255) / 100;
        super.setValue(value);
    }

    public final int weightAt(int i) {
        return cache[i] * scale;
    }

    public final void setWeight(int idx, int weight) {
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
        boolean inBounds = NetworkPlanner.isInBounds(x1, y1);
        boolean inDistance = MathUtil.power(x1 - x2, 2)
                        + MathUtil.power(y1 - y2, 2) < maxDist;
        return inBounds & inDistance;
    }
}
