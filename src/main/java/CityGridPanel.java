/**
 * Builds and runs a two-mode awards screen: a list of twenty award cells and a summary of four
 * group bars plus one overall bar. bind must run first, because refreshButtons, dispatch and
 * setMode all use the tab carousel, award list and summary nodes it takes from the script.
 * refreshButtons builds every cell, gauge and bar from cached sheets and sizes each bar fill from
 * the tracker's unlocked flags, then opens in summary mode. dispatch turns a tab toggle into
 * setMode, which attaches one of the two nodes to model and lays it out again. release detaches
 * and drops what refreshButtons built.
 */
public final class CityGridPanel extends ListWidget {
    /**
     * One cell per award index 0 to 19; the same index selects the icon sheet, name, description
     * and unlocked flag.
     */
    private PanelHolder[] awardCells = new PanelHolder[20];
    private CarouselMenu tabs;
    private SceneNode awardList;
    private SceneNode summary;
    private ImageWidget titleWidget;
    private ImageWidget[] leftGauges = null;
    private ImageWidget[] rightGauges = null;
    /**
     * One icon per group of five awards; created afresh in refreshButtons because release sets the
     * entries to null.
     */
    private FrameSprite[] groupIcons = null;
    /**
     * Three fill sheets, picked by percent range: below 25, 25 to 74, and 75 or more.
     */
    private SpriteSheet[] fillImages = null;
    /**
     * Five bars: indices 0 to 3 sit inside the right gauges of the group rows, index 4 inside
     * titleWidget as the overall bar.
     */
    private ImageWidget[] barTracks = null;
    private ImageWidget[] barFills = null;

    public CityGridPanel() {
        // The second argument is the same cache id that refreshButtons reads for the award fonts.
        super(17, 1736757);
        leftGauges = new ImageWidget[4];
        rightGauges = new ImageWidget[4];
        groupIcons = new FrameSprite[4];
        fillImages = new SpriteSheet[3];
        barTracks = new ImageWidget[5];
        barFills = new ImageWidget[5];
        for (int i = 0; i < 4; i++) {
            groupIcons[i] = null;
        }
    }

    @Override
    public final void bind() {
        super.bind();
        // Script slots 6, 7 and 10; these three fields are null until bind runs.
        tabs = (CarouselMenu)script.getObjectAt(6);
        awardList = (SceneNode)script.getObjectAt(7);
        summary = (SceneNode)script.getObjectAt(10);
    }

    @Override
    public final void refreshButtons() {
        super.refreshButtons();
        int i;
        // New sprites on each refresh, since release leaves null in every slot.
        for (i = 0; i < 4; i++) {
            groupIcons[i] = new FrameSprite();
        }
        tabs.setParent(sceneNode);
        ByteStream.layoutItems(tabs, 1, 4);
        tabs.setPosition((short)12, (short)13);
        ChannelState entry;
        ObjectGraphReader reader;
        SpriteSheet sheet;
        for (i = 0; i < 20; i++) {
            awardCells[i] = new PanelHolder();
            PanelHolder awardCell = awardCells[i];
            AchievementTracker acc = SharedHolder.getInstance().achievements;
            // Cache entry 98307 supplies the cell frame sheet at slot 4 and the award's own icon
            // sheet; it is released once both are read.
            entry = ImageCache.getEntry(98307);
            reader = entry.source;
            sheet = (SpriteSheet)reader.getObjectAt(4);
            awardCell.panel = new ImageWidget(sheet);
            sheet = (SpriteSheet)reader.getObjectAt(AchievementTracker.getIconSheet(i));
            FrameSprite frameSprite = awardCell.icon;
            frameSprite.tiles = sheet;
            frameSprite.setIndex(frameSprite.currentIndex);
            ImageCache.release(entry);
            entry = ImageCache.getEntry(1736757);
            reader = entry.source;
            CityRef font = (CityRef)reader.getObjectAt(9);
            CityRef desc = (CityRef)reader.getObjectAt(8);
            // Only the description view is kept on the cell, because its wrapped height is needed
            // to size the cell.
            new WrappedTextView(awardCell,
                                font,
                                new ShortString(AchievementTracker.getName(i)),
                                (short)31);
            awardCell.description = new WrappedTextView(awardCell,
                                desc,
                                new ShortString(AchievementTracker.getDescription(i)),
                                (short)48);
            awardCell.description.enableWrap();
            // Cell height grows with the wrapped description: a description 30 high gives a 216 by
            // 78 cell.
            awardCell.setSize((short)216, (short)(48 + awardCell.description.height));
            ImageCache.release(entry);
            ImageWidget cPanel = awardCell.panel;
            cPanel.setSize((short)25, (short)24);
            cPanel.setPosition((short)96, (short)0);
            cPanel.setParent(awardCell);
            FrameSprite fSprite = awardCell.icon;
            // Right-aligns the icon to the panel's right edge: with the panel at x 96, width 25
            // and an icon 20 wide, the icon sits at x 101.
            fSprite.setPosition((short)(cPanel.x + cPanel.width - fSprite.width), (short)0);
            fSprite.setParent(awardCell);
            // Frame 1 marks an unlocked award, frame 0 a locked one.
            fSprite.setIndex(acc.unlocked[i] ? 1 : 0);
            awardCells[i].setParent(awardList);
        }
        WrappedTextView wrappedText = (WrappedTextView)script.getObjectAt(11);
        // Maps overall percent to one of eight texts: 0 gives 72, 50 gives 72 + 350/100 = 75, 100
        // gives 79.
        int ratingId = 72 + 7 * SharedHolder.getInstance().achievements.getPercent() / 100;
        entry = ImageCache.getEntry(-2144829378);
        // The string is taken out before its entry is released.
        ShortString rateText = (ShortString)entry.source.getObjectAt(ratingId);
        ImageCache.release(entry);
        wrappedText.setText(rateText);
        entry = ImageCache.getEntry(98307);
        reader = entry.source;
        sheet = (SpriteSheet)reader.getObjectAt(4);
        titleWidget = new ImageWidget(sheet);
        // Both gauges of a row share the frame sheet from slot 4; group icon sheets come from
        // slots 14 to 17.
        for (i = 0; i < 4; i++) {
            ImageWidget w1 = new ImageWidget(sheet),
                        w2 = new ImageWidget(sheet);
            leftGauges[i] = w1;
            rightGauges[i] = w2;
            SpriteSheet iconSheet = (SpriteSheet)reader.getObjectAt(14 + i);
            FrameSprite icon = groupIcons[i];
            icon.tiles = iconSheet;
            icon.setIndex(icon.currentIndex);
        }
        ImageCache.release(entry);
        ImageWidget tw = titleWidget;
        tw.setPosition((short)15, (short)17);
        tw.setSize((short)200, (short)24);
        // Summary child 0 holds the title; children 1 to 4 are the group rows.
        tw.setParent((SceneNode)summary.childAt(0));
        for (i = 0; i < 4; i++) {
            SceneNode bar = (SceneNode)summary.childAt(1 + i);
            // Rows are 38 apart from y 55, so row 3 sits at y 169.
            bar.setPosition((short)0, (short)(55 + i * 38));
            ImageWidget w1 = leftGauges[i],
                        w2 = rightGauges[i];
            w1.setPosition((short)15, (short)0);
            w1.setSize((short)25, (short)24);
            w1.setParent(bar);
            w2.setPosition((short)61, (short)0);
            w2.setSize((short)154, (short)24);
            w2.setParent(bar);
            FrameSprite icon = groupIcons[i];
            // Right-aligns the group icon inside the 25-wide left gauge at x 15, as the award
            // cells do.
            icon.setPosition((short)(w1.x + w1.width - icon.width), (short)0);
            icon.setParent(bar);
            // Group icons always show frame 1, whatever the unlocked state.
            icon.setIndex(1);
        }
        entry = ImageCache.getEntry(98307);
        reader = entry.source;
        for (i = 0; i < 3; i++) {
            // Fill sheets come from slots 19 to 21; the track sheet is at slot 18.
            fillImages[i] = (SpriteSheet)reader.getObjectAt(19 + i);
        }
        for (i = 0; i < 5; i++) {
            ImageWidget track, fill;
            int offset;
            sheet = (SpriteSheet)reader.getObjectAt(18);
            barTracks[i] = new ImageWidget(sheet);
            barFills[i] = new ImageWidget(fillImages[0]);
            SceneNode parent;
            // The overall bar sits in the title widget at x 50; group bars sit 4 in from the right
            // gauge's left edge.
            if (i == 4) {
                parent = titleWidget;
                offset = 50;
            } else {
                parent = rightGauges[i];
                offset = 4;
            }
            track = barTracks[i];
            fill = barFills[i];
            track.setParent(parent);
            fill.setParent(parent);
            track.setSize((short)146, (short)14);
            // Fills start at zero width and are sized in the next loop.
            fill.setSize((short)0, (short)14);
            track.setPosition((short)offset, (short)5);
            fill.setPosition((short)offset, (short)5);
        }
        ImageCache.release(entry);
        AchievementTracker acc = SharedHolder.getInstance().achievements;
        for (i = 0; i < 5; i++) {
            int percent;
            if (i == 4) {
                percent = acc.getPercent();
            } else {
                int count = 0;
                // Maps each group to five award indices: 0 gives 0 to 4, 1 gives 5 to 9, 2 falls
                // through to 10 to 14, 3 gives 15 to 19.
                int s = (i == 0) ? 0 : ((i == 1) ? 5 : ((i == 3) ? 15 : 10));
                int e = (i == 0) ? 4 : ((i == 1) ? 9 : ((i == 3) ? 19 : 14));
                for (int j = s; j <= e; j++) {
                    if (acc.unlocked[j]) {
                        count++;
                    }
                }
                // Each award is a fifth of the group, so 3 unlocked gives 60.
                percent = count * 100 / 5;
            }
            int size = percent * 146 / 100;
            // Scales to the 146-wide track and keeps at least 8 visible: 60 percent gives 87, 0
            // percent gives 0 and is raised to 8.
            size = (size < 8) ? 8 : ((size > 146) ? 146 : size);
            barFills[i].setSize((short)size, barFills[i].height);
            // For example, 60 percent falls in the 25 to 74 band and picks sheet 1.
            int fillIndex = (percent < 25) ? 0 : ((percent < 75) ? 1 : 2);
            barFills[i].image = fillImages[fillIndex];
            // Invalidated after the image swap, as the ImageWidget constructor does after setting
            // one.
            barFills[i].invalidate();
        }
        wrappedText = (WrappedTextView)script.getObjectAt(12);
        wrappedText.setParent(titleWidget);
        // The screen opens on the summary view.
        setMode(1);
    }

    /**
     * Undoes refreshButtons; the null checks let it run even if cells and bars were never built.
     */
    public final void release() {
        PanelHolder cPanel;
        int i;
        for (i = 0; i < 20; i++) {
            // Cells never created by refreshButtons are skipped.
            if ((cPanel = awardCells[i]) == null) {
                continue;
            }
            if (cPanel.panel != null) {
                cPanel.panel.setParent(null);
                cPanel.panel = null;
            }
            cPanel.icon.setParent(null);
            cPanel.setParent(null);
        }
        // Fill sheets are only referenced, never parented, so they are just dropped.
        for (i = 0; i < 3; i++) {
            fillImages[i] = null;
        }
        for (i = 0; i < 5; i++) {
            if (barTracks[i] != null) {
                barTracks[i].setParent(null);
            }
            barTracks[i] = null;
            if (barFills[i] != null) {
                barFills[i].setParent(null);
            }
            barFills[i] = null;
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
            if (groupIcons[i] != null) {
                groupIcons[i].setParent(null);
                groupIcons[i] = null;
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
        // Action -127 with state 1 on one of the carousel's toggles switches mode to the
        // carousel's selected index, read before the check.
        if (action == -127) {
            int oldSelectedIndex = tabs.selectedIndex;
            if (tabs.contains((ToggleWidget)e) && state == 1) {
                setMode(oldSelectedIndex);
                handled = true;
            }
        }
        // An unhandled event goes to model unless the action is -125, then to the base class.
        return handled
                || (action != -125 && model != null && model.handleInput(e, action, state))
                || super.dispatch(e, action, state);
    }

    public final void takeFocus() {
        super.takeFocus();
        // The carousel layout is refreshed after the base class takes focus.
        tabs.refreshLayout();
    }

    /**
     * Mode 1 shows the summary; any other value shows the award list. Exactly one of the two nodes
     * is attached to model and set as its container, and only the list is laid out with the flag
     * set and 7 by 7 spacing.
     */
    private void setMode(int mode) {
        if (mode == 1) {
            model.container = summary;
            summary.setParent(model);
            awardList.setParent(null);
            ScaledBounds.layoutChildren(model, false, 0, 0);
        } else {
            model.container = awardList;
            awardList.setParent(model);
            summary.setParent(null);
            ScaledBounds.layoutChildren(model, true, 7, 7);
        }
    }
}
