/**
 * The message box of the game screen (record 1769526): a background with the message text, a frame image and
 * the icon of the message's group, brought in by its animation.
 */
public final class StepPanel extends SceneNode {
    public ChannelState bank;
    public SceneNode background;
    public PositionedObject animation;
    public ImageWidget label;
    public WrappedTextView text;
    public FrameSprite highlight;
}
