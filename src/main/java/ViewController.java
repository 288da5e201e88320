public final class ViewController extends AbstractPlaceholder {

	public BuildingAdvisor menu;

	public ViewController(GameScreen screen) {
		menu = new BuildingAdvisor(screen);
	}

	/** Selects row {@code category} and item {@code item} of the build menu without animation. */
	public void select(byte category, int item) {
		menu.view.selectedRow = menu.view.cursorItem.selectedIndex;
		menu.categories.select(category, false);
		menu.view.beginUpdate();
		menu.itemLists[menu.categories.selectedIndex].select(item, false);
		menu.view.endUpdate();
	}
}
