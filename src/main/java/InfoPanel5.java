/**
 * Status panel that shows the most recently unlocked achievement: its name, its description, an
 * icon inside a box, and a message line. init opens the panel resource and creates the icon
 * sprite, and isReady waits for that resource to load. onLoad takes the labels and sheets from the
 * resource, attach stacks the views vertically inside the text list, and detach unhooks them and
 * releases the resource. The icon archive is held only while onLoad runs.
 */
public final class InfoPanel5 extends StatusScreen
{

    public InfoPanel5(int titleResource, int titleId, int messageResource, int messageId)
    {
        super(titleResource, titleId, messageResource, messageId);
    }
    

    public final void init()
    {
        // The sprite is created before super.init because onLoad assumes it exists and assigns its
        // tiles.
        icon = new FrameSprite();

        resourceHandle = ImageCache.getEntry(1802295);

        super.init();
    }

    public final boolean isReady()
    {
        // Stays false until init has fetched the entry and the entry reports it is loaded.
        return (resourceHandle != null) && (resourceHandle.isLoaded());
    }

    public final void onLoad()
    {
        ObjectGraphReader reader = resourceHandle.source;

        titleLabel = (WrappedTextView)reader.getObjectAt(1);

        descriptionLabel = (WrappedTextView)reader.getObjectAt(2);

        messageLabel = (WrappedTextView)reader.getObjectAt(4);

        ChannelState icons = ImageCache.getEntry(98307);

        ObjectGraphReader iconReader = icons.source;

        SpriteSheet boxSheet = (SpriteSheet)iconReader.getObjectAt(4);

        iconBox = new ImageWidget(boxSheet);

        // The sheet is picked from the icon archive by the icon index of the last unlocked
        // achievement.
        SpriteSheet iconSheet = (SpriteSheet)iconReader.getObjectAt(AchievementTracker.getIconSheet(SharedHolder.getInstance().achievements.lastUnlocked));

        FrameSprite frameSprite = icon;
        frameSprite.tiles = iconSheet;
        // The current index is applied again after the sheet is swapped, so the frame is refreshed
        // against the new tiles.
        frameSprite.setIndex(frameSprite.currentIndex);

        // The archive entry is released right away; the box sheet and icon sheet are kept through
        // the widgets that reference them.
        ImageCache.release(icons);

        super.onLoad();
    }

    public final void attach(SceneNode parent)
    {
        super.attach(parent);

        SceneNode content = textList.container;
        int achievement = SharedHolder.getInstance().achievements.lastUnlocked;

        WrappedTextView title = titleLabel;
        title.setParent(content);
        ShortString name = AchievementTracker.getName(achievement);
        title.setText(new ShortString(name));

        WrappedTextView description = descriptionLabel;
        description.setParent(content);
        description.setText(new ShortString(AchievementTracker.getDescription(achievement)));
        // The description's y is the title height minus one.
        description.setPosition((short) 0, (short)(title.height - 1));

        SceneNode row = (SceneNode)resourceHandle.source.getObjectAt(3);
        // The row sits 7 pixels below the description's bottom edge. Example: a description at y
        // 20 with height 30 puts the row at y 57.
        row.setPosition((short) 0, (short)(description.y + description.height + 7));
        row.setParent(content);

        ImageWidget box = iconBox;
        box.setPosition((short) 64, (short) 0);
        box.setSize((short) 25, (short) 24);
        box.setParent(row);

        FrameSprite frameSprite = icon;
        // Right-aligns the icon with the box. Example: a box at x 64 with width 25 and an icon 10
        // wide gives x 79.
        frameSprite.setPosition((short)(box.x + box.width - frameSprite.width), (short) 0);
        frameSprite.setParent(row);
        frameSprite.setIndex(1);

        WrappedTextView message = messageLabel;
        message.setParent(content);
        message.setText(new ShortString((ShortString)messageStrings.source.getObjectAt(messageId)));
        // The message is placed directly under the icon row.
        message.setPosition((short) 0, (short)(row.y + row.height));

        // The list is laid out only after every child is placed, and then the panel is
        // repositioned to the new size.
        ScaledBounds.layoutChildren(textList, false, 0, 0);
        adjustPosition();
    }

    public final void detach()
    {
        if (titleLabel != null) {

            titleLabel.setParent(null);
        }

        if (descriptionLabel != null) {

            descriptionLabel.setParent(null);
        }

        if (messageLabel != null) {

            messageLabel.setParent(null);
        }

        if (iconBox != null)
        {
            iconBox.setParent(null);

            iconBox = null;
        }

        if (icon != null)
        {
            icon.setParent(null);

            icon = null;
        }

        // The labels are unparented but kept, while the box and icon are dropped, so init and
        // onLoad must recreate them. The resource is released only after super.detach.
        super.detach();

        if (resourceHandle != null)
        {
            ImageCache.release(resourceHandle);

            resourceHandle = null;
        }
    }

   

    public final void updateText()
    {
        // The body shows the entry at titleId from the title strings, not the achievement name.
        ShortString text = (ShortString)titleStrings.source.getObjectAt(titleId);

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

   

    private FrameSprite icon;
    private WrappedTextView titleLabel;
    private ChannelState resourceHandle;
    private WrappedTextView descriptionLabel;
    private WrappedTextView messageLabel;
    private ImageWidget iconBox;
}
