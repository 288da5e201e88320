public class OverviewMenu extends AbstractMenuScreen
{
    public OverviewMenu(final ScreenBase screen) {
        super(screen);
    }
    
    @Override
    public final void onStart() {
        this.loadResources();
    }
    
    public void loadResources() {
        final Tool tool = Tool.current();
        this.actor = new StatusScreen(tool.getCursor(), tool.getHoverCursor(), tool.getSize(), tool.getLayer());
    }
}
