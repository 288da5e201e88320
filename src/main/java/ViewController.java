public final class ViewController extends AbstractPlaceholder {

	public BuildingAdvisor view;

	public ViewController(GameScreen screen) {
		view = new BuildingAdvisor(screen);
	}

	public void updateRegion(byte state, int timerId) {
		StepController2 ctrl2 = view;
		ctrl2.view.selection = ctrl2.view.cursorItem.index;
		ctrl2.current.select(state, false);
		ctrl2.view.beginUpdate();
		ctrl2.slotsList[ctrl2.current.index].select(timerId, false);
		ctrl2.view.endUpdate();
	}
}
