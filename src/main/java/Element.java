/** Base of every node of the scene tree. */
public abstract class Element extends ListenerBase {
    public short x;
    public short y;
    public short width;
    public short height;
    public SceneNode parent;
    public Element nextSibling;
    private boolean hidden;
    private boolean disabled;
    private boolean focused;

    public abstract void draw(Graphics2 g);

    /** Reads the node's widget record. */
    public void readState(ObjectGraphReader reader) {
        this.load(reader);
    }

    /** Reads this node's part of a widget record: packed x, y, width, height; byte shown (0 = hidden). */
    public void load(ObjectGraphReader reader) {
        this.x = reader.readPackedShort();
        this.y = reader.readPackedShort();
        this.width = reader.readPackedShort();
        this.height = reader.readPackedShort();
        // Byte 0 means hidden; any other value means shown.
        this.hidden = reader.input.readByte() == 0;
    }

    /** Moves this node under another parent (null detaches it); the old and new area are repainted. */
    public void setParent(SceneNode node) {
        if (this.parent != null) {
            // The focus moves to the old parent before removal, so the engine's focus never stays
            // on a node that has left the tree.
            if (this.focused) {
                this.parent.takeFocus();
            }
            this.parent.removeChild(this);
        }
        // parent is set before addChild runs.
        this.parent = node;
        if (node != null) {
            node.addChild(this);
        }
    }

    public void attach(SceneNode node) {
        this.setParent(node);
    }

    public void refreshView() {
        this.invalidate();
    }

    public void refresh() {
        this.invalidate();
    }

    public void pack() {
        this.invalidate();
    }

    public void refreshLayout() {
        this.invalidate();
    }

    public void reset() {
        this.invalidate();
    }

    public void updateBounds() {
        this.onLayoutChanged();
    }

    /** Posts an event from node up through its parents. */
    public static boolean fireEvent(Element node, int event, int value) {
        return node.postEvent(node, event, value);
    }

    public final void setPosition(short x, short y) {
        if (x != this.x || y != this.y) {
            // Invalidating before and after the change repaints both the old area and the new one.
            this.invalidate();
            this.x = x;
            this.y = y;
            this.invalidate();
        }
    }

    /** Sets the size; a change repaints the node and calls onLayoutChanged. */
    public final void setSize(short width, short height) {
        if (width != this.width || height != this.height) {
            this.invalidate();
            this.width = width;
            this.height = height;
            this.invalidate();
            // Only a change of size calls onLayoutChanged; moving the node does not.
            this.onLayoutChanged();
        }
    }

    public final void setBounds(short x, short y, short width, short height) {
        this.setPosition(x, y);
        this.setSize(width, height);
    }

    /** Sets the bounds from {x, y, width, height}. */
    public final void setRect(short[] rect) {
        this.setBounds(rect[0], rect[1], rect[2], rect[3]);
    }

    /** This node's x on the screen. */
    public final short getX() {
        int sx = this.x;
        for (SceneNode p = this.parent; p != null; p = p.parent) {
            // Each parent adds its position minus its scroll offset: x 10 under a parent at 50
            // with offsetX 20 gives 40.
            sx += p.x - p.offsetX;
        }
        return (short) sx;
    }

    /** This node's y on the screen. */
    public final short getY() {
        int sy = this.y;
        for (SceneNode p = this.parent; p != null; p = p.parent) {
            sy += p.y - p.offsetY;
        }
        return (short) sy;
    }

    /** This node's x in its parent. */
    public final short getLocalX() {
        return this.x;
    }

    /** Adds this node's area, in screen coordinates, to the region repainted next frame, if it is on screen. */
    public void invalidate() {
        int sx = this.x;
        int sy = this.y;
        Element node = this;
        for (SceneNode p = this.parent; p != null; p = p.parent) {
            sx += p.x - p.offsetX;
            sy += p.y - p.offsetY;
            node = p;
        }
        GameScene3 engine = simcitydeluxe.game.main;
        if (node == engine && this.isVisible()) {
            BackendHolder.backend.addDirty(sx, sy, this.width, this.height);
            engine.dirty = true;
        }
    }

    /** Called after the size changed: tells the node and its parents. */
    public void onLayoutChanged() {
        // Event -114 goes up from this node until one of them handles it.
        this.postEvent(this, -114, 0);
    }

    /** True while the node is shown on the screen: in the engine's tree, itself and its parents shown. */
    public final boolean isOnScreen() {
        Element node = this;
        // The root's own hidden flag is never tested; it counts only when it is the engine.
        for (; node.parent != null; node = node.parent) {
            if (node.hidden) {
                return false;
            }
        }
        return node == simcitydeluxe.game.main;
    }

    public void setVisible(boolean visible) {
        // This runs only when the state really changes. invalidate does nothing for a hidden node,
        // so the first call repaints an area being hidden and the second repaints an area being
        // shown.
        if (visible == this.hidden) {
            this.invalidate();
            this.hidden = !visible;
            this.invalidate();
        }
    }

    public final boolean isVisible() {
        return !this.hidden;
    }

    /** The ticker's label shows a line. */
    public final boolean hasContent() {
        return !this.hidden && this.width > 0;
    }

    public final void setEnabled(boolean enabled) {
        // Runs only on a real change; disabling does not hide the node, so one repaint after the
        // change is enough.
        if (enabled == this.disabled) {
            this.disabled = !enabled;
            this.invalidate();
        }
    }

    public boolean isEnabled() {
        return !this.disabled;
    }

    /** Drawn: shown and not disabled. */
    public final boolean isShown() {
        return !this.hidden && !this.disabled;
    }

    /** Sends an event from source to this node, then up through its parents until one handles it. */
    public final boolean postEvent(Element source, int event, int value) {
        for (Element node = this; node != null; node = node.parent) {
            // Each node from this one up gets the event; the first that returns true stops the
            // walk.
            if (node.handleInput(source, event, value)) {
                return true;
            }
        }
        return false;
    }

    /** Handles an event (keys -121 released, -120 pressed, -119 repeated); true = consumed. */
    public boolean handleInput(Element source, int event, int value) {
        return this.handleEvent(source, event, value);
    }

    public boolean handleEvent(Element source, int event, int value) {
        return false;
    }

    /** Sets whether this node lies on the path to the focused node; a change sends event -128 (value 1 = gained). */
    public final void setFocused(boolean focused) {
        if (focused != this.focused) {
            this.focused = focused;
            this.postEvent(this, -128, focused ? 1 : 0);
        }
    }

    public final boolean hasFocus() {
        return this.focused;
    }

    /** The node that takes the keys when this one is focused (a list: its selected item). */
    public Element getFocused() {
        return this;
    }

    /** Makes getFocused() the node that receives the keys (the engine's focus); the path to it gains focus. */
    public final void requestFocus() {
        this.getFocused().takeFocus();
    }

    /** Makes this node the one that receives the keys. */
    public final void takeFocus() {
        Element target = this;
        GameScene3 engine = simcitydeluxe.game.main;
        Element old = engine.focus;
        if (old != target) {
            // engine.focus must already hold a node, because old.depth() is called on it.
            GameScene3.moveFocus(old, target, target.depth() - old.depth());
            engine.focus = target;
        }
    }

    /** Gives the focus back to the parent. */
    public final void clearFocus() {
        if (this.parent != null) {
            // requestFocus goes through the parent's getFocused, so a list parent may hand the
            // focus to its selected item rather than keep it.
            this.parent.requestFocus();
        }
    }

    /** True when node is this node or lies below it. */
    public final boolean contains(Element node) {
        // Walks up from node; a null node gives false.
        for (; node != null; node = node.parent) {
            if (node == this) {
                return true;
            }
        }
        return false;
    }

    private int depth() {
        int depth = 0;
        for (SceneNode p = this.parent; p != null; p = p.parent) {
            depth++;
        }
        return depth;
    }

    /** Track 0 of an animation moves the node (x, y); other tracks belong to the subclasses. */
    public void animate(int track, boolean write, PositionedObject value) {
        this.moveTrack(track, write, value);
    }

    /** animate's own part. */
    public void applyParam(int track, boolean write, PositionedObject value) {
        this.moveTrack(track, write, value);
    }

    public void applyCode(int track, boolean write, PositionedObject value) {
        this.moveTrack(track, write, value);
    }

    public void applyCommand(int track, boolean write, PositionedObject value) {
        this.moveTrack(track, write, value);
    }

    private void moveTrack(int track, boolean write, PositionedObject value) {
        if (track == 0) {
            if (write) {
                this.setPosition(value.getX(), value.getY());
            } else {
                // On read, the node's position goes into coords[4] and coords[5].
                value.coords[4] = this.x;
                value.coords[5] = this.y;
            }
        }
    }
}
