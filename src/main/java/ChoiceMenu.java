/**
 * The popup of the event modes 4-9, whose tools carry no texts: the scenario's goals panel (MenuScreen2), whose status
 * line CellSpriteGroup.drawBars picks by the mode (4 and 8 the goals to come, 5 and 9 met, 7 not met), answered by OK
 * (the mode's stop) or back (its canDeactivate), as AbstractMenuScreen does.
 */
public final class ChoiceMenu extends AbstractMenuScreen {
    public ChoiceMenu(ScreenBase owner) {
        super(owner);
    }

    public final void onStart() {
        this.actor = new MenuScreen2();
    }
}
