/** The popup of event mode 14: the news. */
public final class ListMenu extends AbstractMenuScreen {
    public ListMenu(ScreenBase owner) {
        super(owner);
    }

    public final void createPopup() {
        // The popup's title and message ids come from the current event mode's Tool.
        Tool t = Tool.getCurrent();
        this.popup = new InfoPanel2(t.getTitleResource(), t.getTitleId(), t.getMessageResource(), t.getMessageId());
    }
}
