public final class AdvisorTool extends Tool
{
    @Override
    public final byte getType() {
        return 2;
    }
    
    @Override
    public final byte getDefaultType() {
        int type = 0;
        final ToolBox tools = ((GameMain) simcitydeluxe.game.main).state.tools;
        if (tools.isActive()) {
            boolean selected = false;
            if (tools.kinds[tools.cursor.index] == 1) {
                selected = true;
            }
            if (selected && Career.get().advisor.request.timer.isDone()) {
                type = 19;
            }
        }
        if (Career.get().advisor.message == 0) {
            type = 23;
        }
        return (byte)type;
    }
    
    @Override
    public final void stop() {
        final byte defaultType = this.getDefaultType();
        this.owner.state.mode = defaultType;
    }
    
    @Override
    public final int getCursor() {
        return -2144763841;
    }
    
    @Override
    public final int getHoverCursor() {
        return 667;
    }
    
    @Override
    public final int getSize() {
        return -2144763841;
    }
    
    @Override
    public final int getLayer() {
        return 666;
    }
}
