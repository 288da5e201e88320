/**
 * The popup of the event modes 4-9, whose tools carry no texts: a message (string bank, ids 731 + 2 * (mode - 4)
 * and the next one as its title) answered by OK (the mode's stop) or back (its canDeactivate), as AbstractMenuScreen does.
 */
public final class ChoiceMenu extends AbstractMenuScreen {
    public ChoiceMenu(ScreenBase owner) {
        super(owner);
    }

    public final void onStart() {
        int id = 731 + 2 * (Tool.getCurrent().getType() - 4);
        this.actor = new StatusScreen(-2144763841, id + 1, -2144763841, id);
    }
}
