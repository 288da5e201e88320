public class PanelWidget extends Building {
	public final void updateTargets(NetworkPlanner le) {
		super.updateTargets(le);
		this.removePopulation(population);
	}

	public PanelWidget() {
	}

	public PanelWidget(int id, byte type, int x, int y, int width, int height) {
		super(id, type, x, y, width, height);
	}

	public final int getDensity() {
		return (this.densityLevel + 1) * 90;
	}

}
