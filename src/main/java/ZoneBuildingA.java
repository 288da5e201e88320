/**
 * A residential zone block (BuildingGrid type 0; PanelWidget is the commercial and industrial one). Its
 * residents follow the jobs the city offers, and score is its land value (percent) from the traffic model.
 */
public final class ZoneBuildingA extends Building {
    /** Land value of the block in percent, set each period by CityModel */
    public int score;

    public ZoneBuildingA(byte radius, int x, int y, int width, int height) {
        super(0, radius, x, y, width, height);
    }

    /** Residents per free cell: 90, 180 or 270 for light, medium or dense zoning */
    public final int getDensity() {
        return (this.radius + 1) * 90;
    }

    /**
     * Moves the residents toward the jobs left (each resident takes half a job) and returns them: newcomers settle only
     * where a road serves the zone (getAvailableDemand), at a pace its land value sets ((10 + score) percent of a tile's
     * density a tick); without jobs they leave at once.
     */
    public final int getPopulationAt(int jobs) {
        if (jobs > 0) {
            addPopulation(Math.min(jobs * 2, Math.min(getAvailableDemand(), getDensity() * (10 + this.score) / 100)));
        } else {
            removePopulation(-jobs * 2);
        }
        return this.population;
    }

    public final int getExtraCapacity() {
        return this.score;
    }
}
