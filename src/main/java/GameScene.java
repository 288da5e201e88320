/**
 * A panel with a background, a title bar and a title that scrolls when it is too wide. sceneType
 * picks the panel's position, its height from a loaded table, and a narrower title area for type
 * 7. loadResources must run first, because it supplies the font, the title bar and background
 * widgets, and the height table. layoutPanels then sizes the panel and nests the title text inside
 * a clipping frame under the title bar. setText later centres or scrolls the title, and dispose
 * detaches the parts.
 */
public class GameScene extends SceneNode {
    
    private ImageWidget titleBar;
    public ImageWidget background;
    private CityRef titleFont;    
    private WrappedTextView titleText = new WrappedTextView();
    private PathWalker scroller = new PathWalker();
    private SceneNode frame = new SceneNode();
    private int sceneType;
    private IntArrayList panelHeights;
    
    public GameScene(int sceneType) {
        this.sceneType = sceneType;
    }

    public GameScene() {
        super();
    }
    
    /**
     * Requires loadResources to have run, as background, titleBar and the panel height table are
     * used without checks.
     */
    public void layoutPanels(short layoutWidth) {
        background.setParent(this);
        background.invalidate();
        
        titleBar.setParent(this);
        
        this.setPanelSizes(layoutWidth, this.getPanelHeight());
        WrappedTextView titleText = this.titleText;
        PathWalker scroller = this.scroller;
        SceneNode frame = this.frame;
        titleText.setStyle(this.titleFont);
        frame.setParent(titleBar);
        scroller.setParent(frame);
        titleText.setParent(scroller);
        // With layoutWidth 200, setPanelSizes gives the text width 180, or 164 for type 7. The
        // frame then becomes 180 wide at x 3, or 160 wide at x 13.
        final boolean thinPanel =
            this.sceneType == 7;
        if (thinPanel) {
            frame.setPosition((short)  13, (short) 2);
            frame.setSize((short) (titleText.width - 4), titleText.height);
        }
        else {
            frame.setPosition((short) 3, (short) 2);
            frame.setSize(titleText.width, titleText.height);            
        }
        // Clipping hides the part of a long title that the scroller has moved outside the frame.
        frame.clipsChildren = true;
        titleText.setPosition((short) 0, (short) 0);
        scroller.init(titleText, frame, 40, 2, 1000);
        scroller.activate();
    }
    
    /**
     * titleBar and background are nulled, so a second call skips them. titleText, scroller and
     * frame are only detached, never nulled.
     */
    public void dispose() {
        if (this.titleText != null) {
            titleText.setParent(null);
        }
        if (this.scroller != null) {
            scroller.setParent(null);
            // Resets the scroller and takes it off the timeline so it stops moving the detached
            // text.
            scroller.state = 0;
            scroller.leaveTimeline();
        }
        if (this.frame != null) {
            this.frame.setParent(null);
        }
        if (this.titleFont != null) {
            this.titleFont = null;
        }
        if (this.titleBar != null) {
            this.titleBar.setParent(null);
            this.titleBar = null;
        }
        if (this.background != null) {
            this.background.setParent(null);
            this.background = null;
        }
        panelHeights = null;
    }

    public final void pack() {
        this.updatePositions();
    }

    public void loadResources() {
        // Each cache entry fetched here is released before the method returns, after the needed
        // objects are read from it.
        ChannelState fontTx = ImageCache.getEntry(-2144108471);
        this.titleFont = (CityRef) (fontTx.source.getObjectAt(5));
        ChannelState gameTx = ImageCache.getEntry(1048608);
        final ObjectGraphReader gameResources = gameTx.source;
        SpriteSheet headerSheet = (SpriteSheet) gameResources.getObjectAt(0);
        SpriteSheet backgroundSheet = this.loadBackground();
        this.titleBar = new ImageWidget(headerSheet);
        this.background = new ImageWidget(backgroundSheet);
        // Index 2 of the same entry is the table read by getPanelHeight, indexed by sceneType.
        this.panelHeights = (IntArrayList) gameResources.getObjectAt(2);
        ImageCache.release(fontTx);
        ImageCache.release(gameTx);
    }
    
    /**
     * For example, type 8 gives (19, 0), type 13 gives (5, 7), and an unlisted type such as 0
     * gives (5, 87).
     */
    public final void updatePositions() {
        int left;
        switch (this.sceneType) {
            case 4:
            case 14:
                left = 0;
                break;
            case 5:
            case 6:
            case 7:
            case 10:
            case 12:
                left = 4;
                break;
            case 8:
                left = 19;
                break;
            case 9:
                left = 34;
                break;
            case 16:
            case 15:
                left = 60;
                break;
            default:
                left = 5;
        }
        int top;
        switch (this.sceneType) {            
            case 5:
            case 6:
            case 7:
            case 10:
            case 12:
                top = 4;
                break;
            case 4:
            case 8:
            case 9:
            case 14:
                top = 0;
                break;                
            case 13:
                top = 7;
                break;
            case 16:
            case 15:
                top = 64;
                break;
            default:
                top = 87;
        }
        this.setPosition((short) left, (short) top);
        // The title bar sits 7 in from the left, and its y comes from getTitleBarY, which
        // subclasses may override.
        this.titleBar.setPosition((short) 7, (short) this.getTitleBarY());        
    }
    
    public final void setPanelSizes(final short layoutWidth, final short panelHeight) {
        this.setSize(layoutWidth, panelHeight);
        short titleBarHeight;
        short titleBarWidth;
        // The title bar is 14 narrower than the panel, so at x 7 it leaves 7 on each side. The
        // text is 6 narrower still and 4 less than the bar's height of 21.
        this.titleBar.setSize(titleBarWidth = (short) (layoutWidth - 14), titleBarHeight = 21);
        this.background.setSize(layoutWidth, panelHeight);
        titleBarWidth -= 6;
        final boolean thinPanel = this.sceneType == 7;
        if (thinPanel) {
            titleBarWidth -= 16;
        }
        this.titleText.setSize(titleBarWidth, (short)(titleBarHeight - 4));
    }

    public final void setText(ShortString text) {
        WrappedTextView titleText = this.titleText;
        PathWalker scroller = this.scroller;
        // The text is copied, so later changes to the caller's string do not reach the title.
        titleText.setText(new ShortString(text));
        titleText.setSize(titleText.lineWidths[0], titleText.height);
        titleText.setPosition((short) 0, (short) 0);
        scroller.state = 0;
        scroller.leaveTimeline();
        scroller.anchorX = (short) (0 - titleText.lineWidths[0] / 2);
        // update works out overflows, which decides between centring and scrolling below.
        scroller.update();
        // Text that fits is centred instead of scrolled
        if (!scroller.overflows) {
            // For example, a frame 180 wide and text 100 wide put the text at x 40.
            titleText.setPosition((short) ((frame.width - titleText.width) / 2), titleText.y);
            return;
        }
        scroller.activate();
    }

    /**
     * Does nothing in this class.
     */
    public void setBodyText(ShortString string) {
    }
    
    public short getPanelHeight() {
        // Fails with a NullPointerException before loadResources has filled the table.
        return (short) this.panelHeights.items[this.sceneType];
    }
    
    public int getTitleBarY() {
        return 6;
    }
    
    /**
     * Reads index 1 from the same cache entry that loadResources uses and releases the entry
     * before returning.
     */
    public SpriteSheet loadBackground() {
        ChannelState backgroundTx = ImageCache.getEntry(1048608);
        SpriteSheet backgroundSheet = (SpriteSheet) backgroundTx.source.getObjectAt(1);
        ImageCache.release(backgroundTx);
        return backgroundSheet;
    }
}
