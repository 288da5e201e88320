public final class ViewController extends AbstractPlaceholder {

	public BuildingAdvisor menu;

	public ViewController(GameScreen screen) {
		menu = new BuildingAdvisor(screen);
	}

	/** Selects row {@code state} and item {@code timerId} of the build menu without animation. */
	public void select(byte state, int timerId) {
		StepController2 ctrl2 = menu;
		ctrl2.view.selectedRow = ctrl2.view.cursorItem.selectedIndex;
		ctrl2.categories.select(state, false);
		ctrl2.view.beginUpdate();
		ctrl2.itemLists[ctrl2.categories.selectedIndex].select(timerId, false);
		ctrl2.view.endUpdate();
	}
}
