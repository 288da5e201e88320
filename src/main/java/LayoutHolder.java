/**
 * Scene node that holds a single image widget.
 */
public final class LayoutHolder extends SceneNode {
    public ImageWidget label;
}
