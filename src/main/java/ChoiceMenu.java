/**
 * Menu screen that, when started, makes the game visible and creates its menu.
 */
public final class ChoiceMenu extends AbstractMenuScreen {
    public ChoiceMenu(ScreenBase screen) {
        super(screen);
    }

    public final void createPopup() {
        // The game is made visible before the menu popup is created.
        GameAccess.getInstance().setVisible(true);
        popup = new MenuScreen2();
    }
}
