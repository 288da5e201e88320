/** The popup of the event modes 4-9: the scenario's goals panel. */
public final class ChoiceMenu extends AbstractMenuScreen {
    public ChoiceMenu(ScreenBase owner) {
        super(owner);
    }

    public final void onStart() {
        this.actor = new MenuScreen2();
    }
}
