/**
 * Panel that shows a text label and a goals sprite group over a panel object taken from its loaded
 * resource. acquire gives the goals group the same cached entry the panel uses, and onLoaded then
 * loads its sprites from that entry. bindControls sets the body text from string 407 of another
 * entry, releases that entry, and then draws the goals into the panel.
 */
public final class MenuScreen2 extends AnimatedPanel
{

    private SceneNode panel;

    private CellSpriteGroup goals;

    public MenuScreen2()
    {
        super(0x1c8039);
        goals = new CellSpriteGroup((byte)1);
    }

    public final void acquire()
    {
        super.acquire();
        goals.archive = ImageCache.getEntry(0x1c8039);
    }

    public final void onLoaded()
    {
        super.onLoaded();
        panel = (SceneNode)handle.source.getObjectAt(1);
        playback.secondaryBackdrop = body;
        goals.loadSprites();
    }

    public final void attach(SceneNode node)
    {
        bodyWidth = 201;
        super.attach(node);
    }

    public final void detach()
    {
        if(goals != null)
            goals.release();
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
        goals.render(panel);
        body.setParent(panel);
        goals.drawBars();
    }
}
