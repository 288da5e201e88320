/** The main menu; "Continue" is removed when no free-play city is saved. */
public final class CitySelectScreen extends CursorListView {
    /** A city left for the menu is saved first. */
    public CitySelectScreen() {
        super(13, 950301);
        ((GameMain) simcitydeluxe.game.main).saveCity();
    }

    public final void refreshButtons() {
        super.refreshButtons();
        int index = WorldUtils.indexOfEntry(this.itemList, -81);
        // The entry is removed only when present, so a second refresh finds nothing to remove.
        if (!CityStartState.hasSavedFreeCity() && index >= 0) {
            WorldUtils.removeSprite(this.itemList, index);
        }
    }
}
