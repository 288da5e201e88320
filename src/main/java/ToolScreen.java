public class ToolScreen extends AbstractMenuScreen
{
    public ToolScreen(final ScreenBase screen) {
        super(screen);
    }
    
    @Override
    public final void onStart() {
        super.onStart();
    }
    
    @Override
    public void loadResources() {
        final Tool tool = Tool.current();
        this.cursors = new InfoPanel5(tool.getCursor(), tool.getHoverCursor(), tool.getSize(), tool.getLayer());
    }
}
