public final class InfoPanel5 extends StatusScreen
{

    public InfoPanel5(int i, int j, int k, int l)
    {
        super(i, j, k, l);
    }
    

    public final void init()
    {
        graph = new FrameSprite();

        resourceHandle = ImageCache.getEntry(1802295);

        super.init();
    }

    public final boolean isReady()
    {
        return (resourceHandle != null) && (resourceHandle.isLoaded());
    }

    public final void onLoad()
    {
        ObjectGraphReader reader = resourceHandle.source;

        titleLabel = (WrappedTextView)reader.getObjectAt(1);

        valueLabel = (WrappedTextView)reader.getObjectAt(2);

        totalLabel = (WrappedTextView)reader.getObjectAt(4);

        ChannelState icons = ImageCache.getEntry(98307);

        ObjectGraphReader iconReader = icons.source;

        SpriteSheet tableSheet = (SpriteSheet)iconReader.getObjectAt(4);

        tableView = new ImageWidget(tableSheet);

        SpriteSheet graphSheet = (SpriteSheet)iconReader.getObjectAt(AchievementTracker.getIconSheet(SharedHolder.getInstance().achievements.lastUnlocked));

        FrameSprite frameSprite = graph;
        frameSprite.tiles = graphSheet;
        frameSprite.loadBackground(frameSprite.currentIndex);

        ImageCache.release(icons);

        super.onLoad();
    }

    public final void attach(SceneNode parent)
    {
        super.attach(parent);

        SceneNode content = menu.container;
        int kind = SharedHolder.getInstance().achievements.lastUnlocked;

        WrappedTextView title = titleLabel;
        title.setParent(content);
        ShortString name = AchievementTracker.getName(kind);
        title.setText(new ShortString(name));

        WrappedTextView value = valueLabel;
        value.setParent(content);
        value.setText(new ShortString(AchievementTracker.getDescription(kind)));
        value.setPosition((short) 0, (short)(title.height - 1));

        SceneNode row = (SceneNode)resourceHandle.source.getObjectAt(3);
        row.setPosition((short) 0, (short)(value.y + value.height + 7));
        row.setParent(content);

        ImageWidget table = tableView;
        table.setPosition((short) 64, (short) 0);
        table.setSize((short) 25, (short) 24);
        table.setParent(row);

        FrameSprite frameSprite = graph;
        frameSprite.setPosition((short)(table.x + table.width - frameSprite.width), (short) 0);
        frameSprite.setParent(row);
        frameSprite.loadBackground(1);

        WrappedTextView total = totalLabel;
        total.setParent(content);
        total.setText(new ShortString((ShortString)footerImage.source.getObjectAt(messageId)));
        total.setPosition((short) 0, (short)(row.y + row.height));

        ScaledBounds.layoutChildren(menu, false, 0, 0);
        adjustPosition();
    }

    public final void detach()
    {
        if (titleLabel != null) {

            titleLabel.setParent(null);
        }

        if (valueLabel != null) {

            valueLabel.setParent(null);
        }

        if (totalLabel != null) {

            totalLabel.setParent(null);
        }

        if (tableView != null)
        {
            tableView.setParent(null);

            tableView = null;
        }

        if (graph != null)
        {
            graph.setParent(null);

            graph = null;
        }

        super.detach();

        if (resourceHandle != null)
        {
            ImageCache.release(resourceHandle);

            resourceHandle = null;
        }
    }

   

    public final void updateText()
    {
        ShortString text = (ShortString)headerImage.source.getObjectAt(titleId);

        body.setText(text);
    }

    public final short getBottomOffset()
    {
        return 140;
    }

    public final void setupLayout()
    {
        body = new InfoPanel(12);
    }

   

    private FrameSprite graph;
    private WrappedTextView titleLabel;
    private ChannelState resourceHandle;
    private WrappedTextView valueLabel;
    private WrappedTextView totalLabel;
    private ImageWidget tableView;
}
