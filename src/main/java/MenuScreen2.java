public final class MenuScreen2 extends AnimatedPanel
{

    private SceneNode panel;

    private CellSpriteGroup toolbar;

    public MenuScreen2()
    {
        super(0x1c8039);
        toolbar = new CellSpriteGroup((byte)1);
    }

    public final void acquire()
    {
        super.acquire();
        toolbar.archive = ImageCache.getEntry(0x1c8039);
    }

    public final void onUpdate()
    {
        super.onUpdate();
        panel = (SceneNode)handle.source.getObjectAt(1);
        playback.secondaryBackdrop = body;
        toolbar.loadSprites();
    }

    public final void attach(SceneNode node)
    {
        bodyWidth = 201;
        super.attach(node);
    }

    public final void detach()
    {
        if(toolbar != null)
            toolbar.release();
        panel = null;
        super.detach();
    }

    public final void setupLayout()
    {
        body = new InfoPanel(8);
    }

    public final void bindControls()
    {
        ShortString label;
        ChannelState entry = ImageCache.getEntry(0x8029803f);
        label = (ShortString)entry.source.getObjectAt(407);
        body.setText(label);
        ImageCache.release(entry);
        toolbar.render(panel);
        body.setParent(panel);
        toolbar.drawBars();
    }
}
