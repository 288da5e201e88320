public final class ListScreen extends ResourceWidget
{
    public CarouselMenu list;
    public GameScene scroller;
    public ItemListWidget header;
    
    public ListScreen() {
        super(1277991);
    }
    
    @Override
    public final void create() {
        super.create();
        this.scroller = new GameScene(4);
    }
    
    @Override
    public final void onUpdate() {
        super.onUpdate();
        final ObjectGraphReader data = this.handle.source;
        if (this.scroller != null) {
            this.scroller.loadResources();
        }
        this.host = (SceneNode)data.getObjectAt(173);
        this.list = (CarouselMenu)data.getObjectAt(176);
        this.header = (ItemListWidget)data.getObjectAt(174);
        this.scroller.setParent(this.host);
        this.scroller.refresh();
    }
    
    @Override
    public final void attach(final SceneNode container) {
        final GameScene scroller = this.scroller;
        scroller.layoutPanels((short)201);
        scroller.pack();
        super.attach(container);
        this.list.setParent(this.scroller);
        this.header.setParent(this.scroller);
    }
    
    @Override
    public final void detach() {
        if (this.list != null) {
            this.list.setParent(null);
            this.list = null;
        }
        if (this.header != null) {
            this.header.setParent(null);
            this.header = null;
        }
        if (this.scroller != null) {
            this.scroller.setParent(null);
            this.scroller.dispose();
            this.scroller = null;
        }
        super.detach();
    }
    
    @Override
    public final boolean handleInput(final Element widget, final int x, final int y) {
        return (this.header != null && this.header.handleEvent(widget, x, y)) || super.handleInput(widget, x, y);
    }
    
    public final void alignWidgets() {
        this.updateBounds();
    }

    @Override
    public final Element getHost() {
        return this.list;
    }
    
    @Override
    public final void updateBounds() {
        final Element title = this.header.container;
        title.setSize(title.width, (short)85);
        this.header.setSize(this.header.width, (short)85);
        final SceneNode footer = (SceneNode)this.handle.source.getObjectAt(175);
        footer.setPosition(footer.x, (short)(this.header.height - footer.height));
    }
}
