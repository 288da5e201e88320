/**
 * A status popup that shows a message in its body and a title, with an optional subtitle, in a
 * text list loaded from its object graph. The constructor fetches both string tables from the
 * image cache. onLoad picks up the list and backdrop, attach lays them out and may start a pending
 * sound track, and detach releases the cache entries again.
 */
public class StatusScreen extends AnimatedPanel {
    public int subtitleId;
    private SceneNode backdrop;
    public int titleId;
    public int messageId;
    public ItemListWidget textList;
    public ChannelState titleStrings;
    public ChannelState messageStrings;

    /**
     * The subtitle starts at -1, so updateText shows only the title until subtitleId is set.
     */
    public StatusScreen(int titleResource, int titleId, int messageResource, int messageId) {
        super(1474605);
        this.titleId = titleId;
        this.subtitleId = -1;
        this.messageId = messageId;
        this.titleStrings = ImageCache.getEntry(titleResource);
        this.messageStrings = ImageCache.getEntry(messageResource);
    }

    /** Loads the acquired records. */
    public void acquire() {
        // acquire goes through init to the parent's acquire, so an override of init changes what
        // acquire does.
        this.init();
    }

    public void init() {
        super.acquire();
    }

    /** The load step the popup framework calls. */
    public void onLoaded() {
        // onLoad calls the parent's onLoaded, not this one, so this chain cannot recurse.
        this.onLoad();
    }

    /** The node that takes the keys. */
    public Element getFocused() {
        return this.getTarget();
    }

    public Element getHost() {
        return this.getTarget();
    }

    /** The popup's node. */
    public Element getTarget() {
        // getFocused and getHost both end here, and this calls the parent's getHost, which avoids
        // a loop through the overridden getHost.
        return super.getHost();
    }

    /** The controls are bound in attach. */
    public void bindControls() {
    }

    public void onLoad() {
        super.onLoaded();
        ObjectGraphReader reader = this.handle.source;
        this.textList = (ItemListWidget) reader.getObjectAt(1);
        this.backdrop = (SceneNode) reader.getObjectAt(6);
        // The body acts as the secondary backdrop and the graph's backdrop as the main one.
        this.playback.secondaryBackdrop = this.body;
        this.playback.backdrop = this.backdrop;
    }

    public void attach(SceneNode scene) {
        // The body width is set before the parent attaches, so it is already in place during that
        // step.
        this.bodyWidth = 168;
        super.attach(scene);
        this.textList.setParent(this.body);
        this.layoutItems();
        this.updateText();
        this.adjustPosition();
        ModeController controller;

        // The track plays only when sound is enabled and one is pending; pendingTrack is then set
        // back to -1, so it plays once.
        if (((GameMain) simcitydeluxe.game.main).state.sound.enabled && (controller = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode).pendingTrack != -1) {
            SpriteAnimator animator = ((GameMain) simcitydeluxe.game.main).state.sound;
            animator.playTrack(controller.pendingTrack);
            animator.timeout = 3500;
            controller.pendingTrack = -1;
        }
    }

    public void detach() {
        this.backdrop = null;
        // Each field is cleared after release, so a second detach does nothing more to the cache.
        if (this.textList != null) {
            this.textList.setParent(null);
            this.textList = null;
        }
        if (this.titleStrings != null) {
            ImageCache.release(this.titleStrings);
            this.titleStrings = null;
        }
        if (this.messageStrings != null) {
            ImageCache.release(this.messageStrings);
            this.messageStrings = null;
        }
        super.detach();
    }

    public final void onStop() {}

    public boolean handleInput(Element group, int eventType, int key) {
        // let the menu handle input first
        return ((null != textList && textList.handleEvent(group, eventType, key)) || super.handleInput(group, eventType, key));
    }

    public void updateText() {
        ShortString message = (ShortString) this.messageStrings.source.getObjectAt(this.messageId);
        this.body.setText(message);

        ShortString headerText = new ShortString((ShortString) this.titleStrings.source.getObjectAt(this.titleId));
        // With a subtitle, the header reads title, a space, then subtitle.
        if (this.subtitleId != -1) {
            ShortString subtitle = (ShortString) this.titleStrings.source.getObjectAt(this.subtitleId);
            headerText.concat(ValueTracker.encodeString(" "));
            headerText.concat(subtitle);
        }
        ScaledBounds.layoutSingle(this.textList, headerText);
        this.adjustPosition();
    }

    public void layoutItems() {
        // Container and list both take the top offset as their height before the header is
        // aligned.
        this.textList.container.setSize(this.textList.container.width, this.getTopOffset());
        this.textList.setSize(this.textList.width, this.getTopOffset());
        this.alignHeader();
    }

    public final void adjustPosition() {
        this.layoutItems();
        // Example: with an extent of 200, which is above 165, the container shrinks to 153.
        if (this.textList.getExtent() > this.getTopOffset()) {
            this.textList.container.setSize(this.textList.container.width, this.getBottomOffset());
        }
    }

    public short getTopOffset() {
        return 165;
    }

    public short getBottomOffset() {
        return 153;
    }

    public final void alignHeader() {
        ObjectGraphReader reader = this.handle.source;
        Element header = (SceneNode) reader.getObjectAt(2);
        short alignedX = header.x;
        // Example: with the list at y 40 and the header at y 10, the header moves to y 30 and
        // keeps its x.
        short offsetY = (short) (this.textList.y - header.y);
        header.setPosition(alignedX, offsetY);
    }

    public void setupLayout() {
        // The body is created only once.
        if (this.body == null) {
            this.body = new InfoPanel(5);
        }
    }
}
