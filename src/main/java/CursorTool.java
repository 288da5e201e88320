public final class CursorTool extends Tool
{
    @Override
    public final byte getType() {
        return 11;
    }
    
    @Override
    public final byte getDefaultType() {
        return 4;
    }
    
    @Override
    public final void stop() {
        this.owner.state.mode = 4;
    }
    
    @Override
    public final int getCursor() {
        return Resources.resolve(-2144698304, ((GameMain) simcitydeluxe.game.main).state.tools.cursor.index);
    }
    
    @Override
    public final int getHoverCursor() {
        return 0;
    }
    
    @Override
    public final int getSize() {
        return -2144763841;
    }
    
    @Override
    public final int getLayer() {
        return 572;
    }
}
