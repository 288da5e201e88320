public final class ViewController extends AbstractPlaceholder {

	public BuildingAdvisor menu;

	public ViewController(GameScreen screen) {
		menu = new BuildingAdvisor(screen);
	}

	/** Selects row {@code category} and item {@code item} of the build menu without animation. */
	public void select(byte category, int item) {
		// The old category is kept as the row before switching. Rows are laid out before the item
		// is selected and saved.
		menu.view.selectedRow = menu.view.categories.selectedIndex;
		menu.categories.selectIndex(category, false);
		menu.view.layoutRows();
		menu.itemLists[menu.categories.selectedIndex].selectIndex(item, false);
		menu.view.saveRowSelection();
	}
}
