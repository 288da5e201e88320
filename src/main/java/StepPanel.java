/** The message box of the game screen. */
public final class StepPanel extends SceneNode {
    public ChannelState bank;
    public SceneNode background;
    public PositionedObject animation;
    public ImageWidget label;
    public WrappedTextView text;
    public FrameSprite highlight;
}
