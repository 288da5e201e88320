public class StatusScreen extends AnimatedPanel {
    public int subtitleId;
    private SceneNode owner;
    public int titleId;
    public int messageId;
    public ItemListWidget menu;
    public ChannelState headerImage;
    public ChannelState footerImage;

    public StatusScreen(int headerEntry, int header, int footerEntry, int type) {
        super(1474605);
        this.titleId = header;
        this.subtitleId = -1;
        this.messageId = type;
        this.headerImage = ImageCache.getEntry(headerEntry);
        this.footerImage = ImageCache.getEntry(footerEntry);
    }

    /** Loads the acquired records. */
    public void acquire() {
        this.init();
    }

    public void init() {
        super.acquire();
    }

    /** The load step the popup framework calls. */
    public void onUpdate() {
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
        return super.getHost();
    }

    /** The controls are bound in attach. */
    public void bindControls() {
    }

    public void onLoad() {
        super.onUpdate();
        ObjectGraphReader reader = this.handle.source;
        this.menu = (ItemListWidget) reader.getObjectAt(1);
        this.owner = (SceneNode) reader.getObjectAt(6);
        this.playback.secondaryBackdrop = this.body;
        this.playback.backdrop = this.owner;
    }

    public void attach(SceneNode scene) {
        this.bodyWidth = 168;
        super.attach(scene);
        this.menu.setParent(this.body);
        this.layoutItems();
        this.updateText();
        this.adjustPosition();
        ModeController controller;

        if (((GameMain) simcitydeluxe.game.main).state.sound.enabled && (controller = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode).pendingTrack != -1) {
            SpriteAnimator animator = ((GameMain) simcitydeluxe.game.main).state.sound;
            animator.playTrack(controller.pendingTrack);
            animator.timeout = 3500;
            controller.pendingTrack = -1;
        }
    }

    public void detach() {
        this.owner = null;
        if (this.menu != null) {
            this.menu.setParent(null);
            this.menu = null;
        }
        if (this.headerImage != null) {
            ImageCache.release(this.headerImage);
            this.headerImage = null;
        }
        if (this.footerImage != null) {
            ImageCache.release(this.footerImage);
            this.footerImage = null;
        }
        super.detach();
    }

    public final void onStop() {}

    public boolean handleInput(Element group, int eventType, int key) {
        // let the menu handle input first
        return ((null != menu && menu.handleEvent(group, eventType, key)) || super.handleInput(group, eventType, key));
    }

    public void updateText() {
        ShortString message = (ShortString) this.footerImage.source.getObjectAt(this.messageId);
        this.body.setText(message);

        ShortString headerText = new ShortString((ShortString) this.headerImage.source.getObjectAt(this.titleId));
        if (this.subtitleId != -1) {
            ShortString subtitle = (ShortString) this.headerImage.source.getObjectAt(this.subtitleId);
            headerText.concat(ValueTracker.encodeString(" "));
            headerText.concat(subtitle);
        }
        ScaledBounds.layoutSingle(this.menu, headerText);
        this.adjustPosition();
    }

    public void layoutItems() {
        this.menu.container.setSize(this.menu.container.width, this.getTopOffset());
        this.menu.setSize(this.menu.width, this.getTopOffset());
        this.alignHeader();
    }

    public final void adjustPosition() {
        this.layoutItems();
        if (this.menu.getExtent() > this.getTopOffset()) {
            this.menu.container.setSize(this.menu.container.width, this.getBottomOffset());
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
        short offsetY = (short) (this.menu.y - header.y);
        header.setPosition(alignedX, offsetY);
    }

    public final void relayout() {
        this.alignHeader();
    }

    public void setupLayout() {
        if (this.body == null) {
            this.body = new InfoPanel(5);
        }
    }
}
