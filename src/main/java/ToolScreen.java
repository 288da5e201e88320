public class ToolScreen extends ScreenLayer
{
    public ToolScreen(final Screen screen) {
        super(screen);
    }
    
    @Override
    public final void onStart() {
        super.onStart();
    }
    
    @Override
    public void loadResources() {
        final Tool tool = Tool.current();
        this.cursors = new CursorSet(tool.getCursor(), tool.getHoverCursor(), tool.getSize(), tool.getLayer());
    }
}
