/**
 * Menu screen that, when started, makes the game visible and creates its menu.
 */
public final class ChoiceMenu extends AbstractMenuScreen {
    public ChoiceMenu(ScreenBase screen) {
        super(screen);
    }

    public final void onStart() {
        GameAccess.getInstance().setVisible(true);
        actor = new MenuScreen2();
    }
}
