/**
 * Groups a panel image, a description text view and an icon. Only the icon is created here, and
 * the other two start null.
 */
public final class PanelHolder extends SceneNode {
    
    public ImageWidget panel;
    
    public WrappedTextView description;
    
    public FrameSprite icon;
    
    public PanelHolder() {
        super();
        this.icon = new FrameSprite();
    }
    
}
