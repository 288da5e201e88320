/** A residential zone block. */
public final class ZoneBuildingA extends Building {
    /** Land value of the block in percent */
    public int score;

    public ZoneBuildingA(byte densityLevel, int x, int y, int width, int height) {
        super(0, densityLevel, x, y, width, height);
    }

    /** Residents per free cell: 90, 180 or 270 for light, medium or dense zoning */
    public final int getDensity() {
        return (this.densityLevel + 1) * 90;
    }

    /** Moves the residents toward the jobs left and returns them. */
    public final int moveTowardJobs(int jobs) {
        if (jobs > 0) {
            // Growth is the least of twice the jobs, the free demand and the land-value share of
            // density. At level 1 with score 20 the share is 180 * 30 / 100 = 54.
            addPopulation(Math.min(jobs * 2, Math.min(getAvailableDemand(), getDensity() * (10 + this.score) / 100)));
        } else {
            // Zero jobs removes nobody, and -5 jobs removes 10.
            removePopulation(-jobs * 2);
        }
        return this.population;
    }

    public final int getLandValue() {
        return this.score;
    }
}
