/**
 * Builds its popup as a StatusScreen from the current tool's title and message resources and ids.
 * Subclasses may override loadResources.
 */
public class OverviewMenu extends AbstractMenuScreen
{
    public OverviewMenu(final ScreenBase screen) {
        super(screen);
    }
    
    @Override
    public final void createPopup() {
        this.loadResources();
    }
    
    public void loadResources() {
        final Tool tool = Tool.getCurrent();
        this.popup = new StatusScreen(tool.getTitleResource(), tool.getTitleId(), tool.getMessageResource(), tool.getMessageId());
    }
}
