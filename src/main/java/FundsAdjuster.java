/**
 * Paints or clears rectangles of zone on the map and adjusts the session budget by the returned
 * count times 10, 20 or 40 for level 0, 1 or 2 (0 otherwise), adding on paint and subtracting on
 * removal. The zone code is level + kind * 3, e.g. kind 1 and level 2 give 5.
 */
public final class FundsAdjuster extends LineTracer {
    public byte kind;
    public byte level;
    public BuildingGrid controller;
    public TileMap map;

    public FundsAdjuster() {
        kind = -1;
        level = -1;
    }

    public final void addStrip(int x, int y, int width, int height) {
        int n = this.map.paintZone(this.level + this.kind * 3, x, y, width, height);
        ((GameMain) simcitydeluxe.game.main).state.cityStart.session.budget.addCost(((this.level == 0) ? 10 : (this.level == 1) ? 20 : (this.level == 2) ? 40 : 0) * n);
    }

    public final void removeStrip(int x, int y, int width, int height) {
        int n = this.map.removeInRect(x, y, width, height);
        ((GameMain) simcitydeluxe.game.main).state.cityStart.session.budget.addCost(-((this.level == 0) ? 10 : (this.level == 1) ? 20 : (this.level == 2) ? 40 : 0) * n);
    }
}
