public class GameScene extends SceneNode {
    
    private ImageWidget panelB;
    public ImageWidget panelA;
    private CityRef dataSource;    
    private WrappedTextView mainBox = new WrappedTextView();
    private PathWalker scroller = new PathWalker();
    private SceneNode frame = new SceneNode();
    private int sceneType;
    private IntArrayList headerData;
    
    public GameScene(int sceneType) {
        this.sceneType = sceneType;
    }

    public GameScene() {
        super();
    }
    
    public void layoutPanels(short layoutWidth) {
        panelA.setParent(this);
        panelA.invalidate();
        
        panelB.setParent(this);
        
        this.layoutButtons(layoutWidth, this.getIconY());
        WrappedTextView mainBox = this.mainBox;
        PathWalker scroller = this.scroller;
        SceneNode frame = this.frame;
        mainBox.setStyle(this.dataSource);
        frame.setParent(panelB);
        scroller.setParent(frame);
        mainBox.setParent(scroller);
        final boolean thinPanel =
            this.sceneType == 7;
        if (thinPanel) {
            frame.setPosition((short)  13, (short) 2);
            frame.setSize((short) (mainBox.width - 4), (short) mainBox.height);
        }
        else {
            frame.setPosition((short) 3, (short) 2);
            frame.setSize((short) mainBox.width, (short) mainBox.height);            
        }
        frame.clipsChildren = true;
        mainBox.setPosition((short) 0, (short) 0);
        scroller.init(mainBox, frame, 40, 2, 1000);
        scroller.activate();
    }
    
    public void dispose() {
        if (this.mainBox != null) {
            mainBox.setParent(null);
        }
        if (this.scroller != null) {
            scroller.setParent(null);
            scroller.state = 0;
            scroller.clear();
        }
        if (this.frame != null) {
            this.frame.setParent(null);
        }
        if (this.dataSource != null) {
            this.dataSource = null;
        }
        if (this.panelB != null) {
            this.panelB.setParent(null);
            this.panelB = null;
        }
        if (this.panelA != null) {
            this.panelA.setParent(null);
            this.panelA = null;
        }
        headerData = null;
    }
    
    public final void clear() {
        this.loadResources();
    }

    public final void loadImages() {
        this.loadResources();
    }

    public final void setContentWidth(short layoutWidth) {
        this.layoutPanels(layoutWidth);
    }

    public final void pack() {
        this.updateButtons();
    }

    public final void setTitle(ShortString text) {
        this.setText(text);
    }

    public final void setLabel(ShortString text) {
        this.setText(text);
    }

    public final void layoutText(ShortString text) {
        this.setText(text);
    }

    public void loadResources() {
        ChannelState headerTx = ImageCache.getEntry(-2144108471);
        this.dataSource = (CityRef) (headerTx.source.get(5));
        ChannelState gameTx = ImageCache.getEntry(1048608);
        final ObjectGraphReader gameResources = gameTx.source;
        SpriteSheet headerSheet = (SpriteSheet) gameResources.get(0);
        SpriteSheet footerSheet = this.loadBackground();
        this.panelB = new ImageWidget(headerSheet);
        this.panelA = new ImageWidget(footerSheet);
        this.headerData = (IntArrayList) gameResources.get(2);
        ImageCache.release(headerTx);
        ImageCache.release(gameTx);
    }
    
    public final void updateButtons() {
        int headerY;
        switch (this.sceneType) {
            case 4:
            case 14:
                headerY = 0;
                break;
            case 5:
            case 6:
            case 7:
            case 10:
            case 12:
                headerY = 4;
                break;
            case 8:
                headerY = 19;
                break;
            case 9:
                headerY = 34;
                break;
            case 16:
            case 15:
                headerY = 60;
                break;
            default:
                headerY = 5;
        }
        short buttonY = (short) headerY;
        int buttonX;
        switch (this.sceneType) {            
            case 5:
            case 6:
            case 7:
            case 10:
            case 12:
                buttonX = 4;
                break;
            case 4:
            case 8:
            case 9:
            case 14:
                buttonX = 0;
                break;                
            case 13:
                buttonX = 7;
                break;
            case 16:
            case 15:
                buttonX = 64;
                break;
            default:
                buttonX = 87;
        }
        this.setPosition(buttonY, (short) buttonX);
        this.panelB.setPosition((short) 7, (short) this.getRowHeight());        
    }
    
    public final void layoutButtons(final short layoutWidth, final short iconY) {
        this.setSize(layoutWidth, iconY);
        short bottomPanelY;
        short middlePanelX;
        this.panelB.setSize(middlePanelX = (short) (layoutWidth - 14), bottomPanelY = (short) 21);
        this.panelA.setSize(layoutWidth, iconY);
        middlePanelX -= 6;
        final boolean thinPanel = this.sceneType == 7;
        if (thinPanel) {
            middlePanelX -= 16;
        }
        this.mainBox.setSize(middlePanelX, (short)(bottomPanelY - 4));
    }

    public final void setText(ShortString text) {
        WrappedTextView mainBox = this.mainBox;
        PathWalker scroller = this.scroller;
        mainBox.setText(new ShortString(text));
        mainBox.setSize(mainBox.lineWidths[0], mainBox.height);
        mainBox.setPosition((short) 0, (short) 0);
        scroller.state = 0;
        scroller.clear();
        scroller.anchorX = (short) (0 - mainBox.lineWidths[0] / 2);
        scroller.measure();
        // Text that fits is centred instead of scrolled
        if (!scroller.moving) {
            mainBox.setPosition((short) ((frame.width - mainBox.width) / 2), mainBox.y);
            return;
        }
        scroller.activate();
    }

    public void onTextChanged(ShortString string) {
    }
    
    public short getIconY() {
        return (short) this.headerData.items[this.sceneType];
    }
    
    public int getRowHeight() {
        return 6;
    }
    
    public SpriteSheet loadBackground() {
        ChannelState footerTx = ImageCache.getEntry(1048608);
        SpriteSheet footerSheet = (SpriteSheet) footerTx.source.get(1);
        ImageCache.release(footerTx);
        return footerSheet;
    }
}
