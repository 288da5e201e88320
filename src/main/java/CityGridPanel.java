public final class CityGridPanel extends ListWidget {
    private PanelHolder[] cityCells = new PanelHolder[20];
    private CarouselMenu mapPanel;
    private SceneNode primaryPanel;
    private SceneNode secondaryPanel;
    private ImageWidget titleWidget;
    private ImageWidget[] leftGauges = null;
    private ImageWidget[] rightGauges = null;
    private FrameSprite[] meters = null;
    private SpriteSheet[] icons = null;
    private ImageWidget[] leftBars = null;
    private ImageWidget[] rightBars = null;

    public CityGridPanel() {
        super(17, 1736757);
        leftGauges = new ImageWidget[4];
        rightGauges = new ImageWidget[4];
        meters = new FrameSprite[4];
        icons = new SpriteSheet[3];
        leftBars = new ImageWidget[5];
        rightBars = new ImageWidget[5];
        for (int i = 0; i < 4; i++) {
            meters[i] = null;
        }
    }

    @Override
    public final void bind() {
        super.bind();
        mapPanel = (CarouselMenu)script.getObjectAt(6);
        primaryPanel = (SceneNode)script.getObjectAt(7);
        secondaryPanel = (SceneNode)script.getObjectAt(10);
    }

    @Override
    public final void refreshButtons() {
        super.refreshButtons();
        int i;
        for (i = 0; i < 4; i++) {
            meters[i] = new FrameSprite();
        }
        mapPanel.setParent(sceneNode);
        ByteStream.layoutItems(mapPanel, 1, 4);
        mapPanel.setPosition((short)12, (short)13);
        ChannelState perCell;
        ObjectGraphReader reader;
        SpriteSheet perReader;
        for (i = 0; i < 20; i++) {
            cityCells[i] = new PanelHolder();
            PanelHolder cityCell = cityCells[i];
            AchievementTracker acc = SharedHolder.getInstance().achievements;
            perCell = ImageCache.getEntry(98307);
            reader = perCell.source;
            perReader = (SpriteSheet)reader.getObjectAt(4);
            cityCell.panel = new ImageWidget(perReader);
            perReader = (SpriteSheet)reader.getObjectAt(AchievementTracker.getIconSheet(i));
            FrameSprite frameSprite = cityCell.list;
            frameSprite.tiles = perReader;
            frameSprite.setIndex(frameSprite.currentIndex);
            ImageCache.release(perCell);
            perCell = ImageCache.getEntry(1736757);
            reader = perCell.source;
            CityRef font = (CityRef)reader.getObjectAt(9);
            CityRef desc = (CityRef)reader.getObjectAt(8);
            new WrappedTextView(cityCell,
                                font,
                                new ShortString(AchievementTracker.getName(i)),
                                (short)31);
            cityCell.sprite = new WrappedTextView(cityCell,
                                desc,
                                new ShortString(AchievementTracker.getDescription(i)),
                                (short)48);
            cityCell.sprite.enableWrap();
            cityCell.setSize((short)216, (short)(48 + cityCell.sprite.height));
            ImageCache.release(perCell);
            ImageWidget cPanel = cityCell.panel;
            cPanel.setSize((short)25, (short)24);
            cPanel.setPosition((short)96, (short)0);
            cPanel.setParent(cityCell);
            FrameSprite fSprite = cityCell.list;
            fSprite.setPosition((short)(cPanel.x + cPanel.width - fSprite.width), (short)0);
            fSprite.setParent(cityCell);
            fSprite.setIndex(acc.unlocked[i] ? 1 : 0);
            cityCells[i].setParent(primaryPanel);
        }
        WrappedTextView wrappedText = (WrappedTextView)script.getObjectAt(11);
        int tmpInt = 72 + 7 * SharedHolder.getInstance().achievements.getPercent() / 100;
        perCell = ImageCache.getEntry(-2144829378);
        ShortString rateText = (ShortString)perCell.source.getObjectAt(tmpInt);
        ImageCache.release(perCell);
        wrappedText.setText(rateText);
        perCell = ImageCache.getEntry(98307);
        reader = perCell.source;
        perReader = (SpriteSheet)reader.getObjectAt(4);
        titleWidget = new ImageWidget(perReader);
        for (i = 0; i < 4; i++) {
            ImageWidget w1 = new ImageWidget(perReader),
                        w2 = new ImageWidget(perReader);
            leftGauges[i] = w1;
            rightGauges[i] = w2;
            SpriteSheet meterSheet = (SpriteSheet)reader.getObjectAt(14 + i);
            FrameSprite meter = meters[i];
            meter.tiles = meterSheet;
            meter.setIndex(meter.currentIndex);
        }
        ImageCache.release(perCell);
        ImageWidget tw = titleWidget;
        tw.setPosition((short)15, (short)17);
        tw.setSize((short)200, (short)24);
        tw.setParent((SceneNode)secondaryPanel.childAt(0));
        for (i = 0; i < 4; i++) {
            SceneNode bar = (SceneNode)secondaryPanel.childAt(1 + i);
            bar.setPosition((short)0, (short)(55 + i * 38));
            ImageWidget w1 = leftGauges[i],
                        w2 = rightGauges[i];
            w1.setPosition((short)15, (short)0);
            w1.setSize((short)25, (short)24);
            w1.setParent(bar);
            w2.setPosition((short)61, (short)0);
            w2.setSize((short)154, (short)24);
            w2.setParent(bar);
            FrameSprite meter = meters[i];
            meter.setPosition((short)(w1.x + w1.width - meter.width), (short)0);
            meter.setParent(bar);
            meter.setIndex(1);
        }
        perCell = ImageCache.getEntry(98307);
        reader = perCell.source;
        for (i = 0; i < 3; i++) {
            icons[i] = (SpriteSheet)reader.getObjectAt(19 + i);
        }
        for (i = 0; i < 5; i++) {
            ImageWidget leftBar, rightBar;
            int offset;
            perReader = (SpriteSheet)reader.getObjectAt(18);
            leftBars[i] = new ImageWidget(perReader);
            rightBars[i] = new ImageWidget(icons[0]);
            SceneNode parent;
            if (i == 4) {
                parent = titleWidget;
                offset = 50;
            } else {
                parent = rightGauges[i];
                offset = 4;
            }
            leftBar = leftBars[i];
            rightBar = rightBars[i];
            leftBar.setParent(parent);
            rightBar.setParent(parent);
            leftBar.setSize((short)146, (short)14);
            rightBar.setSize((short)0, (short)14);
            leftBar.setPosition((short)offset, (short)5);
            rightBar.setPosition((short)offset, (short)5);
        }
        ImageCache.release(perCell);
        AchievementTracker acc = SharedHolder.getInstance().achievements;
        for (i = 0; i < 5; i++) {
            int percent;
            if (i == 4) {
                percent = acc.getPercent();
            } else {
                int count = 0;
                int s = (i == 0) ? 0 : ((i == 1) ? 5 : ((i == 3) ? 15 : 10));
                int e = (i == 0) ? 4 : ((i == 1) ? 9 : ((i == 3) ? 19 : 14));
                for (int j = s; j <= e; j++) {
                    if (acc.unlocked[j]) {
                        count++;
                    }
                }
                percent = count * 100 / 5;
            }
            int size = percent * 146 / 100;
            size = (size < 8) ? 8 : ((size > 146) ? 146 : size);
            rightBars[i].setSize((short)size, rightBars[i].height);
            int iconIdx = (percent < 25) ? 0 : ((percent < 75) ? 1 : 2);
            rightBars[i].image = icons[iconIdx];
            rightBars[i].invalidate();
        }
        wrappedText = (WrappedTextView)script.getObjectAt(12);
        wrappedText.setParent(titleWidget);
        setMode(1);
    }

    public final void release() {
        PanelHolder cPanel;
        int i;
        for (i = 0; i < 20; i++) {
            if ((cPanel = cityCells[i]) == null) {
                continue;
            }
            if (cPanel.panel != null) {
                cPanel.panel.setParent(null);
                cPanel.panel = null;
            }
            cPanel.list.setParent(null);
            cPanel.setParent(null);
        }
        for (i = 0; i < 3; i++) {
            icons[i] = null;
        }
        for (i = 0; i < 5; i++) {
            if (leftBars[i] != null) {
                leftBars[i].setParent(null);
            }
            leftBars[i] = null;
            if (rightBars[i] != null) {
                rightBars[i].setParent(null);
            }
            rightBars[i] = null;
        }
        if (titleWidget != null) {
            titleWidget.setParent(null);
            titleWidget = null;
        }
        for (i = 0; i < 4; i++) {
            if (leftGauges[i] != null) {
                leftGauges[i].setParent(null);
                leftGauges[i] = null;
            }
            if (rightGauges[i] != null) {
                rightGauges[i].setParent(null);
                rightGauges[i] = null;
            }
            if (meters[i] != null) {
                meters[i].setParent(null);
                meters[i] = null;
            }
        }
        if (model != null) {
            model.setParent(sceneNode);
        }
        super.release();
    }

    @Override
    public final boolean dispatch(Element e, int action, int state) {
        boolean handled = false;
        if (action == -127) {
            int oldSelectedIndex = mapPanel.selectedIndex;
            if (mapPanel.canSelect((ToggleWidget)e) && state == 1) {
                setMode(oldSelectedIndex);
                handled = true;
            }
        }
        return handled
                || (action != -125 && model != null && model.handleInput(e, action, state))
                || super.dispatch(e, action, state);
    }

    public final void tick() {
        super.tick();
        mapPanel.refreshLayout();
    }

    private void setMode(int mode) {
        if (mode == 1) {
            model.container = secondaryPanel;
            secondaryPanel.setParent(model);
            primaryPanel.setParent(null);
            ScaledBounds.layoutChildren(model, false, 0, 0);
        } else {
            model.container = primaryPanel;
            primaryPanel.setParent(model);
            secondaryPanel.setParent(null);
            ScaledBounds.layoutChildren(model, true, 7, 7);
        }
    }
}
