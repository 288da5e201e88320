/**
 * A Building whose updateTargets also removes population after the parent's update, and whose
 * density is (densityLevel + 1) × 90, so level 2 gives 270.
 */
public class PanelWidget extends Building {
	public final void updateTargets(NetworkPlanner planner) {
		super.updateTargets(planner);
		this.removePopulation(population);
	}

	public PanelWidget() {
	}

	public PanelWidget(int kind, byte densityLevel, int x, int y, int width, int height) {
		super(kind, densityLevel, x, y, width, height);
	}

	public final int getDensity() {
		return (this.densityLevel + 1) * 90;
	}

}
