/**
 * A resource-backed screen that shows a carousel list and a text box inside a GameScene panel.
 * create makes the panel, onLoaded loads it and takes the host, list and text box from the
 * resource graph, and attach lays out the panel before moving the list and text box under it.
 * detach unparents and drops each piece before the base detach. Input reaches the text box first.
 */
public final class ListScreen extends ResourceWidget
{
    public CarouselMenu list;
    public GameScene panel;
    public ItemListWidget textBox;
    
    public ListScreen() {
        super(1277991);
    }
    
    @Override
    public final void create() {
        super.create();
        this.panel = new GameScene(4);
    }
    
    @Override
    public final void onLoaded() {
        super.onLoaded();
        final ObjectGraphReader data = this.handle.source;
        // Only loadResources is guarded; the following lines still use panel, so onLoaded must
        // come after create.
        if (this.panel != null) {
            this.panel.loadResources();
        }
        // Graph entries 173 to 176 supply the host, the text box, the footer and the list; the
        // footer is read again in updateBounds.
        this.host = (SceneNode)data.getObjectAt(173);
        this.list = (CarouselMenu)data.getObjectAt(176);
        this.textBox = (ItemListWidget)data.getObjectAt(174);
        this.panel.setParent(this.host);
        this.panel.refresh();
    }
    
    @Override
    public final void attach(final SceneNode container) {
        final GameScene panel = this.panel;
        // The panel is laid out and packed before the base attach, and the list and text box are
        // parented under it afterwards.
        panel.layoutPanels((short)201);
        panel.pack();
        super.attach(container);
        this.list.setParent(this.panel);
        this.textBox.setParent(this.panel);
    }
    
    @Override
    public final void detach() {
        // Each reference is unparented and nulled, so a repeated call skips it; the panel is also
        // disposed.
        if (this.list != null) {
            this.list.setParent(null);
            this.list = null;
        }
        if (this.textBox != null) {
            this.textBox.setParent(null);
            this.textBox = null;
        }
        if (this.panel != null) {
            this.panel.setParent(null);
            this.panel.dispose();
            this.panel = null;
        }
        super.detach();
    }
    
    @Override
    public final boolean handleInput(final Element source, final int event, final int value) {
        // The base handler runs only when there is no text box or the text box did not take the
        // event.
        return (this.textBox != null && this.textBox.handleEvent(source, event, value)) || super.handleInput(source, event, value);
    }

    @Override
    public final Element getHost() {
        return this.list;
    }
    
    @Override
    public final void updateBounds() {
        // Both the text box and its container are fixed at 85 high. The footer's bottom is then
        // aligned with the text box's bottom; e.g. a footer 20 high is placed at y 65.
        final Element title = this.textBox.container;
        title.setSize(title.width, (short)85);
        this.textBox.setSize(this.textBox.width, (short)85);
        final SceneNode footer = (SceneNode)this.handle.source.getObjectAt(175);
        footer.setPosition(footer.x, (short)(this.textBox.height - footer.height));
    }
}
