public class ToolScreen extends AbstractMenuScreen
{
    public ToolScreen(final ScreenBase screen) {
        super(screen);
    }
    
    @Override
    public final void onStart() {
        this.loadResources();
    }
    
    public void loadResources() {
        final Tool tool = Tool.current();
        this.actor = new InfoPanel5(tool.getCursor(), tool.getHoverCursor(), tool.getSize(), tool.getLayer());
    }
}
