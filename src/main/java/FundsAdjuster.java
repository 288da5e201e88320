public final class FundsAdjuster extends LineTracer {
    public byte kind;
    public byte level;
    public BuildingGrid controller;
    public TileMap costTable;
    public TileMap map, path;

    public FundsAdjuster() {
        kind = -1;
        level = -1;
    }

    public final void addStrip(int x, int y, int dx, int dy) {
        int n = this.costTable.paintZone(this.level + this.kind * 3, x, y, dx, dy);
        ((GameMain) simcitydeluxe.game.main).state.cityStart.session.budget.addCost(((this.level == 0) ? 10 : (this.level == 1) ? 20 : (this.level == 2) ? 40 : 0) * n);
    }

    public final void removeStrip(int x, int y, int dx, int dy) {
        int n = this.costTable.removeInRect(x, y, dx, dy);
        ((GameMain) simcitydeluxe.game.main).state.cityStart.session.budget.addCost(-((this.level == 0) ? 10 : (this.level == 1) ? 20 : (this.level == 2) ? 40 : 0) * n);
    }
}
