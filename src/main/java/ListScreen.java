public final class ListScreen extends Page
{
    public ListView list;
    public ScrollView scroller;
    public Header header;
    
    public ListScreen() {
        super(1277991);
    }
    
    @Override
    public final void create() {
        super.create();
        this.scroller = new ScrollView(4);
    }
    
    @Override
    public final void onUpdate() {
        super.onUpdate();
        final ResourceSet data = this.resources.data;
        if (this.scroller != null) {
            this.scroller.clear();
        }
        this.root = (Container)data.get(173);
        this.list = (ListView)data.get(176);
        this.header = (Header)data.get(174);
        this.scroller.setParent(this.root);
        this.scroller.refresh();
    }
    
    @Override
    public final void attach(final Container container) {
        final ScrollView scroller = this.scroller;
        scroller.setContentWidth((short)201);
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
    public final boolean handleInput(final Widget widget, final int x, final int y) {
        return (this.header != null && this.header.dispatch(widget, x, y)) || super.handleInput(widget, x, y);
    }
    
    @Override
    public final Widget getHost() {
        return this.list;
    }
    
    @Override
    public final void alignWidgets() {
        final Widget title = this.header.title;
        title.setSize(title.width, (short)85);
        this.header.setSize(this.header.width, (short)85);
        final Container footer = (Container)this.resources.data.get(175);
        footer.setPosition(footer.x, (short)(this.header.height - footer.height));
    }
}
