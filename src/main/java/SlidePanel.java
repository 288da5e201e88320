/**
 * Base for panels that slide in from above the screen. Subclasses supply the title, image, heights
 * and content index; this class builds views from a shared resource graph and drives the slide
 * through action-bar track 1. The order is: resources and scroller set, loadViews, then show and
 * hide, with disposeViews releasing everything. show picks the content node, lays it out, writes
 * start and end points into the two animation paths and plays forward, and hide plays backward.
 */
public abstract class SlidePanel
{
    public ChannelState resources;
    public SceneNode frame;
    public SceneNode content;
    public GameScreen controller;
    public IconLabel scroller;
    public boolean hidden;
    public Object callback;
    private FrameSprite arrow;
    private PixelBuffer2 animator;
    private short[] contentPath;
    private short[] tabPath;
    
    /**
     * Writes two keyframes into a path: the start point at time 0 and the end point at time 200,
     * each as an x, y pair.
     */
    private static void setPath(final short[] path, final int startX, final int startY, final int endX, final int endY) {
        final int[] start = new int[2];
        final int[] end = new int[2];
        start[0] = startX;
        end[0] = endX;
        start[1] = startY;
        end[1] = endY;
        SampleCodec.writeSlot(0, 0, start, path);
        SampleCodec.writeSlot(1, 200, end, path);
    }
    
    public SlidePanel(final GameScreen controller) {
        this.controller = controller;
        // Panels start hidden, so the first show does its full setup.
        this.hidden = true;
    }
    
    public void disposeViews() {
        // Each view is null-checked, unparented and dropped, and the resources are released last,
        // so calling this twice is harmless.
        if (this.scroller != null) {
            this.scroller.setParent(null);
            this.scroller.dispose();
            this.scroller = null;
        }
        if (this.content != null) {
            this.content.setParent(null);
            this.content = null;
        }
        if (this.frame != null) {
            this.frame.setParent(null);
            this.frame = null;
        }
        if (this.resources != null) {
            ImageCache.release(this.resources);
            this.resources = null;
        }
    }
    
    public void loadViews() {
        final ObjectGraphReader data = this.resources.source;
        this.frame = (SceneNode)data.getObjectAt(0);
        this.arrow = (FrameSprite)data.getObjectAt(30);
        // The scroller is not taken from the graph, so it must be assigned before loadViews.
        this.scroller.loadResources();
        this.tabPath = (short[])data.getObjectAt(54);
        this.contentPath = (short[])data.getObjectAt(51);
        this.animator = (PixelBuffer2)data.getObjectAt(50);
        // Graph animations 52 and 53 are bound to nodes 48 and 28; 28 is the tab that layoutViews
        // and show also position.
        final PositionedObject animation = (PixelBuffer2)data.getObjectAt(52);
        animation.attach((SceneNode)data.getObjectAt(48), animation.track);
        final PositionedObject animation2 = (PixelBuffer2)data.getObjectAt(53);
        animation2.attach((SceneNode)data.getObjectAt(28), animation2.track);
    }

    public void layoutViews() {
        final ObjectGraphReader data = this.resources.source;
        this.frame.setSize(this.frame.width, (short)this.getFrameHeight());
        this.content.setParent(this.frame);
        this.scroller.setParent(this.content);
        final Element tab = (SceneNode)data.getObjectAt(28);
        tab.reset();
        // The tab sits 6 above the panel's bottom; e.g. height 120 places it at y 114, the same
        // point where the tab path ends in show.
        tab.setPosition(tab.x, (short)(this.getHeight() - 6));
        this.scroller.panelHeight = (short)this.getHeight();
        this.scroller.layoutPanels((short)194);
        this.scroller.pack();
        this.scroller.refresh();
        this.scroller.setText(this.getTitle());
        final DrawableTile image = (DrawableTile)data.getObjectAt(1);
        final FrameSprite sprite = (FrameSprite)data.getObjectAt(2);
        image.setVisible(true);
        sprite.setVisible(true);
        this.setupImage(image, sprite);
        final Element parent = sprite.parent;
        // The sprite is stretched to fill its parent after setupImage has chosen its frames.
        sprite.setBounds((short)0, (short)0, parent.width, parent.height);
        this.onLayout();
    }
    
    public final boolean isLoaded() {
        return this.resources != null && this.resources.isLoaded();
    }
    
    public void show(final boolean atOnce) {
        if (this.hidden) {
            // The content node comes from the subclass's index and is chosen again on every show
            // from hidden.
            this.content = (SceneNode)this.resources.source.getObjectAt(this.getContentIndex());
            this.layoutViews();
            this.hidden = false;
            this.frame.setPosition(this.frame.x, (short)40);
            this.updateVisibility();
            final PositionedObject animation = this.animator;
            animation.attach(this.content, animation.track);
            final short x = this.content.x;
            // Content moves from y = -height to 0 and the tab from -6 to height - 6; e.g. height
            // 120 moves the tab from -6 to 114.
            setPath(this.contentPath, x, -this.content.height, x, 0);
            final short tabX = ((SceneNode)this.resources.source.getObjectAt(28)).x;
            setPath(this.tabPath, tabX, -6, tabX, this.getHeight() - 6);
            playSlide(atOnce, (byte)1);
        }
    }
    
    public void hide(final boolean atOnce) {
        if (!this.hidden) {
            this.hidden = true;
            // With atOnce the animation jumps to its end and dismiss removes the content at once.
            // Otherwise the content stays parented, and dismiss is not called here.
            playSlide(atOnce, (byte)(-1));
            if (atOnce) {
                this.dismiss();
            }
        }
    }
    
    public abstract ShortString getTitle();
    
    public abstract void setupImage(final DrawableTile p0, final FrameSprite p1);
    
    public void onLayout() {}
    
    public abstract int getFrameHeight();
    
    public abstract int getContentIndex();
    
    public abstract int getHeight();
    
    /**
     * A helper subclasses can use in setupImage: it shows bitmap 19 and frame 0 of sheet 20.
     * setIndex is called again after the sheet is replaced so the sprite reads from the new sheet.
     */
    public final void setDefaultImage(final DrawableTile image, final FrameSprite sprite) {
        final ObjectGraphReader data = this.resources.source;
        final Sprite bitmap = (Sprite)data.getObjectAt(19);
        final SpriteSheet tiles = (SpriteSheet)data.getObjectAt(20);
        image.setImage(bitmap);
        sprite.tiles = tiles;
        sprite.setIndex(sprite.currentIndex);
        sprite.setIndex(0);
    }
    
    public final void dismiss() {
        this.content.setParent(null);
        this.updateVisibility();
    }
    
    private void updateVisibility() {
        final boolean hidden = this.hidden;
        final ObjectGraphReader data = this.resources.source;
        // Hidden shows arrow frame 1 and bitmap 31; shown uses frame 0 and bitmap 32.
        this.arrow.setIndex(hidden ? 1 : 0);
        final Sprite bitmap = (Sprite)data.getObjectAt(hidden ? 31 : 32);
        ((DrawableTile)data.getObjectAt(33)).setImage(bitmap);
    }
    
    /**
     * Direction 1 plays the slide forward and -1 backward; atOnce skips straight to the end.
     */
    private static void playSlide(final boolean atOnce, final byte direction) {
        final ActionBar actionBar = ((GameMain) simcitydeluxe.game.main).state.actionBar;
        actionBar.play(1, direction);
        if (atOnce) {
            actionBar.skipToEnd(1);
        }
    }
}
