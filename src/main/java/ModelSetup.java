/**
 * Menu screen that, when started, makes the game visible and creates its menu.
 */
public final class ModelSetup extends AbstractMenuScreen {
    public ModelSetup(ScreenBase screen) {
        super(screen);
    }

    public final void onStart() {
        GameAccess.getInstance().setVisible(true);
        actor = new MenuScreen2();
    }
}
