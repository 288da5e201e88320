/** The message popup of the event modes 3, 10-13, 16, 17, 25 and 26. */
public final class MessageMenu extends AbstractMenuScreen {
    public MessageMenu(ScreenBase owner) {
        super(owner);
    }

    public final void onStart() {
        Tool t = Tool.getCurrent();
        this.actor = new StatusScreen(t.getCursor(), t.getHoverCursor(), t.getSize(), t.getLayer());
    }
}
