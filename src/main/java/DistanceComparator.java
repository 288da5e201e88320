/**
 * Compares buildings by their distance from a configurable origin.
 */
public final class DistanceComparator extends ItemComparator {
    /**
     * Both origin coordinates start at -1 until a caller assigns them.
     */
    public int originX = -1;
    public int originY = -1;

    public final int compare(Object left, Object right) {
        Building leftBldg = (Building) left;
        // Only each building's maxX/maxY corner is measured, not its other coordinates.
        int leftX = leftBldg.maxX;
        int leftY = leftBldg.maxY;
        Building rightBldg = (Building) right;
        // Negative when left is nearer the origin, zero on ties, positive otherwise.
        return NetworkPlanner.manhattanDistance(originX, originY, leftX, leftY) -
                NetworkPlanner.manhattanDistance(originX, originY, rightBldg.maxX, rightBldg.maxY);
    }
}
