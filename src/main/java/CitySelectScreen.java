/**
 * The main menu (kind 13, record 29): its items send the front-end commands (17 new city, 18 scenarios, -81
 * continue, -21 options, 23 awards, -19 about, -27 more games, -23 exit). "Continue" is removed when no free-play
 * city is saved.
 */
public final class CitySelectScreen extends CursorListView {
    /** A city left for the menu (-84: quit, scenario over) is saved first, so that Continue offers it. */
    public CitySelectScreen() {
        super(13, 950301);
        ((GameMain) simcitydeluxe.game.main).saveCity();
    }

    public final void refreshButtons() {
        super.refreshButtons();
        int index = WorldUtils.indexOfEntry(this.itemList, -81);
        if (!CityStartState.isNewGame() && index >= 0) {
            WorldUtils.removeSprite((ItemListWidget) this.itemList, index);
        }
    }
}
