/** The message popup of the event modes 3, 10-13, 16, 17, 25 and 26. */
public final class MessageMenu extends OverviewMenu {
    public MessageMenu(ScreenBase owner) {
        super(owner);
    }
}
