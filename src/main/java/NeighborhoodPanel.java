/**
 * A scenario-picking screen built from objects that a script holds at fixed indices. bind must run
 * before onStart, because onStart uses the widgets that bind looks up. onStart builds a clipped
 * strip whose title scrolls and lays out the carousel. Choosing a carousel item arrives in
 * dispatch as code -127 with value 1, which refreshes the difficulty, description, "n/total"
 * counter, scrolling name, won and saved marks and picture. onCommand turns command 22 into one of
 * three start commands, depending on saved games. onStop detaches what onStart attached.
 */
public final class NeighborhoodPanel extends SimulationView {
    private ImageWidget scrollView;
    private WrappedTextView difficultyText;
    private SceneNode background;
    private CarouselMenu scenarios;
    private DrawableTile savedMark;
    private DrawableTile wonMark;
    private FrameSprite picture;
    private WrappedTextView scrollingLabel;      // Scrolling text label
    private PathWalker labelScroller;          // Scrolls the label inside labelClip
    private SceneNode labelClip;          // Container that holds the scrolling label


    public NeighborhoodPanel() {
        super(16, 1441836);
        // These three are created once per panel and are only detached in onStop, so the next
        // onStart reuses the same objects.
        this.scrollingLabel = new WrappedTextView();
        this.labelScroller = new PathWalker();
        this.labelClip = new SceneNode();
    }

    public final void bind() {
        super.bind();

        // Fixed script slots: 6 background, 20 and 21 the won and saved marks, 22 the picture, 9
        // the carousel, 8 the difficulty text.
        this.background = (SceneNode) this.script.getObjectAt(6);
        ChannelState state = ImageCache.getEntry(98307);
        SpriteSheet baseImage = (SpriteSheet) state.source.getObjectAt(4);
        this.scrollView = new ImageWidget(baseImage);
        // The cache entry is released once the sheet has been read; the widget keeps the sheet
        // itself.
        ImageCache.release(state);
        this.wonMark = (DrawableTile) this.script.getObjectAt(20);
        this.savedMark = (DrawableTile) this.script.getObjectAt(21);
        this.picture = (FrameSprite) this.script.getObjectAt(22);
        this.scenarios = (CarouselMenu) this.script.getObjectAt(9);
        this.difficultyText = (WrappedTextView) this.script.getObjectAt(8);

    }

    public final void onStart() {
        super.onStart();

        this.scrollView.setParent(this.background);
        this.scrollView.setSize((short) 168, (short) 28);
        this.scrollView.setPosition((short) 24, (short) 56);
        this.savedMark.setVisible(false);
        this.wonMark.setVisible(false);

        ChannelState fonts = ImageCache.getEntry(-2144108471);
        CityRef style = (CityRef) fonts.source.getObjectAt(6);

        ImageCache.release(fonts);
        ShortString tag = (ShortString) this.script.getObjectAt(11);
        WrappedTextView label = this.scrollingLabel;
        PathWalker walker = this.labelScroller;
        SceneNode root = this.labelClip;
        Element panel = this.scrollView;
        // Builds the chain strip > clip > walker > label, so the clip decides which part of the
        // moving label is visible.
        root.setParent(this.scrollView);
        walker.setParent(root);
        label.setParent(walker);
        label.setStyle(style);
        label.setText(new ShortString(tag));
        label.setSize(label.lineWidths[0], (short) 17);
        // The clip is inset 4 pixels on each side and centred vertically: with a 168x28 strip and
        // a 17-pixel label it is 160 wide at y (28 - 17) / 2 = 5.
        short rootWidth = (short) (panel.width - 8);
        root.setPosition((short) 4, (short) ((panel.height - label.height) / 2));
        root.setSize(rootWidth, label.height);
        root.clipsChildren = true;
        walker.init(label, root, 40, 0, 1000);
        walker.activate();
        CarouselMenu menu;
        (menu = this.scenarios).setParent(this.background);
        ByteStream.layoutItems(menu, 0, 6);
        menu.setPosition((short) 6, (short) 62);
        // Carousel item 8 is removed unless every scenario is won, which matches the counter's /8
        // or /9 in dispatch.
        if (!((GameMain) simcitydeluxe.game.main).state.cityStart.playState.allWon()) {
            WorldUtils.removeSprite(menu, 8);
        }
    }

    public final void onStop() {
        if (this.scrollingLabel != null) {
            this.scrollingLabel.setParent(null);
        }
        if (this.labelScroller != null) {
            this.labelScroller.setParent(null);
            // Resetting the state and leaving the timeline stops the scroll before the panel goes
            // away.
            PathWalker walker = this.labelScroller;
            walker.state = 0;
            walker.leaveTimeline();
        }
        if (this.labelClip != null) {
            this.labelClip.setParent(null);
        }
        if (this.scrollView != null) {
            this.scrollView.setParent(null);
            // scrollView and picture are dropped here and are set again only by bind.
            this.scrollView = null;
        }
        this.picture = null;
        super.onStop();
    }

    /** Shown: the carousel takes the keys, and its scenario is announced again. */
    public final void takeFocus() {
        super.takeFocus();
        // The layout is refreshed first, and then a synthetic -127/1 event for the current item
        // makes the panel contents match the selection each time it gains focus.
        this.scenarios.refreshLayout();
        this.dispatch(this.scenarios.getItem(this.scenarios.selectedIndex), -127, 1);
    }

    public final void onExit() {
        super.onExit();
        // Resets the carousel when the screen is left.
        this.scenarios.reset();
    }

    /**
     * Handles only code -127 with value 1 for the item at the carousel's selected index. Every
     * other event goes to super, and the return value is true when the event was consumed here or
     * by super.
     */
    public final boolean dispatch(Element element, int code, int value) {
        int consumeEvent = 0;
        
        if (code == -127) {
            ToggleWidget toggle = (ToggleWidget) element;
            if (value == 1) {
                int neighborhoodId = this.scenarios.selectedIndex;
                if (toggle == this.scenarios.getItem(neighborhoodId)) {
                    ((GameMain) simcitydeluxe.game.main).state.cityStart.chosenScenario = neighborhoodId;
                    ChannelState texts = ImageCache.getEntry(-2144829378);
                    ObjectGraphReader src = texts.source;
                    byte category = PlacementTool.getCategory(neighborhoodId);

                    // Difficulty text: category 3 reads slot 71, any other category reads 48 +
                    // category, so category 1 reads 49.
                    ShortString categoryStr = (ShortString) src.getObjectAt(category == 3 ? 71 : category + 48);
                    this.difficultyText.setText(categoryStr);

                    int msgIndex;
                    // A locked scenario shows slot 69 or 70 for categories 1 and 2, and -1
                    // otherwise. An unlocked one reads slot 52 + 2 * id, so id 3 reads 58.
                    if (!((GameMain) simcitydeluxe.game.main).state.cityStart.playState.isUnlocked(neighborhoodId)) {
                        if (category == 1) {
                            msgIndex = 69;
                        } else if (category == 2) {
                            msgIndex = 70;
                        } else {
                            msgIndex = -1;
                        }
                    } else {
                        msgIndex = 52 + (neighborhoodId << 1);
                    }

                    ShortString msgStr = (ShortString) src.getObjectAt(msgIndex);
                    ((WrappedTextView) this.script.getObjectAt(7)).setText(msgStr);
                    // The cache entry is released only after both strings have been read from it.
                    ImageCache.release(texts);

                    // Builds "position/total": the third scenario with not every scenario won
                    // gives "3/8".
                    ShortString counter = new ShortString(neighborhoodId + 1);
                    counter.concat(ValueTracker.encodeString("/"));

                    int countSlot = ((GameMain) simcitydeluxe.game.main).state.cityStart.playState.allWon() ? 9 : 8;
                    counter.concat(new ShortString(countSlot));
                    ((WrappedTextView) this.script.getObjectAt(10)).setText(new ShortString(counter));

                    // Names sit at script slots 11 + id; slot 11, scenario 0's name, is also what
                    // onStart shows first.
                    ShortString labelStr = (ShortString) this.script.getObjectAt(11 + neighborhoodId);

                    WrappedTextView label = this.scrollingLabel;
                    PathWalker walker = this.labelScroller;
                    label.setText(new ShortString(labelStr));
                    label.setSize(label.lineWidths[0], label.height);
                    label.setPosition((short) 0, (short) 0);
    
                    // Stops the scroller before moving its anchor, then resets it so that
                    // overflows reflects the new text width. With a 160-wide clip and a 200-pixel
                    // name, anchorX is 160 - 100 = 60.
                    walker.state = 0;
                    walker.leaveTimeline();
                    walker.anchorX = (short) (this.labelClip.width - label.lineWidths[0] / 2);
                    walker.reset();
    
                    // Center the label when it does not need to scroll
                    if (!walker.overflows) {
                        // Centres a short name: a 120-pixel label in a 160-pixel clip goes to x
                        // 20.
                        label.setPosition((short) ((this.labelClip.width - label.width) / 2), label.y);
                    } else {
                        walker.activate();
                    }

                    PlacementTool playState = ((GameMain) simcitydeluxe.game.main).state.cityStart.playState;
                    // Both marks are hidden first so that marks from the previously selected
                    // scenario do not linger.
                    this.savedMark.setVisible(false);
                    this.wonMark.setVisible(false);
                    if (playState.won[neighborhoodId]) {
                        this.wonMark.setVisible(true);
                    }

                    // The saved mark shows only when a saved scenario exists and it is this one.
                    if (CityStartState.hasSavedScenario() && playState.selectedIndex == neighborhoodId) {
                        this.savedMark.setVisible(true);
                    }

                    // Only when focus is inside the carousel: a locked item gets command 0 and
                    // picture 0, an unlocked one gets command 22 and picture id + 1. The left
                    // panel mirrors that command.
                    if (this.scenarios.contains(simcitydeluxe.game.main.focus)) {
                        ToggleWidget item = this.scenarios.getItem(neighborhoodId);
                        if (!((GameMain) simcitydeluxe.game.main).state.cityStart.playState.isUnlocked(neighborhoodId)) {
                            item.command = 0;
                            this.picture.setIndex(0);
                        } else {
                            item.command = 22;
                            this.picture.setIndex(neighborhoodId + 1);
                        }

                        this.leftPanel.setCommand(item.command);
                    }
                    consumeEvent = 1;
                }
            }
        }

        return consumeEvent != 0 || super.dispatch(element, code, value);
    }

    /**
     * Command 22 is always consumed. With a saved scenario it sends -80 if that save is the
     * selected scenario and -24 otherwise. Without one it sends -24 if a free-city save exists,
     * otherwise -78.
     */
    public final boolean onCommand(int command) {
        int handled = 0;

        int neighborhoodId = this.scenarios.selectedIndex;
        if (command == 22) {
            CityStartState cityStart = ((GameMain) simcitydeluxe.game.main).state.cityStart;
            CommandHandler commands = ((GameMain) simcitydeluxe.game.main).state.commands;
            handled = 1;
            if (CityStartState.hasSavedScenario()) {
                if (cityStart.playState.selectedIndex == neighborhoodId) {
                    commands.handleCommand(-80);
                } else {
                    commands.handleCommand(-24);
                }
            } else if (CityStartState.hasSavedFreeCity()) {
                commands.handleCommand(-24);
            } else {
                commands.handleCommand(-78);
            }
        }

        return handled != 0 || super.onCommand(command);
    }
}
