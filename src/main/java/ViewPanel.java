/**
 * A scene that holds one child view attached to its background at offset (7, 34); the old view is
 * detached when replaced and on dispose.
 */
public final class ViewPanel extends GameScene {
    public SceneNode view;

    public ViewPanel() {
        super(16);
    }

    public final void dispose() {
        super.dispose();
        this.setView(null);
    }

    public final void setView(SceneNode node) {
        if (this.view != null) {
            this.view.setParent(null);
        }

        this.view = node;
        if (node != null) {
            this.view.setParent(this.background);
            this.view.setPosition((short)7, (short)34);
        }
    }
}
