public final class PanelHolder extends SceneNode {
    
    public ImageWidget panel;
    
    public WrappedTextView sprite;
    
    public FrameSprite list;
    
    public PanelHolder() {
        super();
        this.list = new FrameSprite();
    }
    
}
