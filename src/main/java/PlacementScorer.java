/**
 * Scores candidate locations for placing new city objects.
 */
public final class PlacementScorer {
    
    public DensityMap heatMap;
    
    public BuildingGrid influence;
    
    /**
     * One bit per cell index from NetworkPlanner.toIndex; a set bit adds 500 to the raw score in
     * scoreCandidate.
     */
    public BitArray visitedSet = new BitArray(7056);
    
    public int averageScore;
    public int ratingBonus;

    public final int scoreCandidate(
     final byte kind, final int xPosition,
     final int yPosition, final int limit, final Building building) {
        // Kinds 0 and 1 score only when the building is fully supplied, so for them building must
        // not be null. Other kinds skip that call through the short circuit.
        if (kind != 1 && kind != 0 || building.isFullySupplied()) {
            int distanceX;
            int distance;
            if ((distanceX = Math.abs(126 - xPosition)) > (distance = Math.abs(84 - yPosition)))
                distance = distanceX;
            final int centerWeight = 100 - distance * 3;
            int positionWeight = 0;
            if (centerWeight > 0)
                positionWeight = centerWeight;
            int kindWeight = 100;
            if (building != null) {
                switch ((byte) building.kind) {
                    case 0:
                        kindWeight = 80;
                        break;
                    case 1:
                        kindWeight = 100;
                        break;
                    case 2:
                        kindWeight = 60;
                        break;
                    default:
                        break;
                }
            }
            // The position weight is multiplied by zero and does not count
            int score = 0 + 0 * (positionWeight * kindWeight / 100);
            final int visited;
            if (this.visitedSet.getBit(NetworkPlanner.toIndex(xPosition, yPosition)))
                visited = 100;
            else
                visited = 0;
            // Visited adds 0 or 500 and each component is 0 to 100, so the raw score reaches at
            // most 500 + 1500 + 1000 + 1000 = 4000. Component 13's limit is limit scaled by the
            // population percentage.
            score = score + visited * 5 + 15 * this.scoreComponent((byte) 7, xPosition, yPosition, 500)
                + 10 * this.scoreComponent((byte) 13, xPosition, yPosition, NetworkPlanner.getPopulationScale() * limit / 100)
                + 10 * this.scoreComponent((byte) 14, xPosition, yPosition, limit);
            int divisor = 40;
            if (kind == 0) {
                // Kind 0 adds 20 per unsupplied period plus three more components, and raises the
                // divisor to 100 to fit the larger total.
                score = score + 20 * building.unsuppliedPeriods
                    + 15 * this.scoreComponent((byte) 5, xPosition, yPosition, limit)
                    + 15 * this.scoreComponent((byte) 8, xPosition, yPosition, limit)
                    + 10 * this.scoreComponent((byte) 6, xPosition, yPosition, limit);
                divisor = 100;
            }
            // Maps the score onto 0 to 255. For example, kind 2, visited, with every component at
            // 50, gives 2250. Dividing by 40 gives 56, and 56 * 255 / 100 gives 142.
            return score / divisor * 255 / 100;
        }
        return 0;
    }

    // Density at the given cell as a percentage of the limit, capped at 100
    private int scoreComponent(
     final byte scoreId, final int x, final int y,
     final int limit) {
        int score = 100;
        // A limit of zero or below counts as full, giving 100.
        if (limit > 0) {
            int value = this.heatMap.getValueAt(scoreId, x, y);
            if (value < 0) 
                value = 0;
            // For example, a value of 300 against a limit of 500 gives 60, and negative values
            // count as 0.
            final int percent = value * 100 / limit;
            score = Math.min(100, percent);
        }
        return score;
    }

}
