public final class NeighborhoodPanel extends SimulationView {
    private ImageWidget scrollView;
    private WrappedTextView listView;
    private SceneNode background;
    private CarouselMenu grid;
    private DrawableTile toggleA;
    private DrawableTile toggleB;
    private FrameSprite selector;
    private WrappedTextView cardStack;      // Scrolling text label
    private PathWalker cardLayout;          // Scrolls the label inside contentRoot
    private SceneNode contentRoot;          // Container that holds the scrolling label


    public NeighborhoodPanel() {
        super(16, 1441836);
        this.cardStack = new WrappedTextView();
        this.cardLayout = new PathWalker();
        this.contentRoot = new SceneNode();
    }

    public final void bind() {
        super.bind();

        this.background = (SceneNode) this.script.getObjectAt(6);
        ChannelState state = ImageCache.getEntry(98307);
        SpriteSheet baseImage = (SpriteSheet) state.source.getObjectAt(4);
        this.scrollView = new ImageWidget(baseImage);
        ImageCache.release(state);
        this.toggleB = (DrawableTile) this.script.getObjectAt(20);
        this.toggleA = (DrawableTile) this.script.getObjectAt(21);
        this.selector = (FrameSprite) this.script.getObjectAt(22);
        this.grid = (CarouselMenu) this.script.getObjectAt(9);
        this.listView = (WrappedTextView) this.script.getObjectAt(8);

    }

    public final void onStart() {
        super.onStart();

        this.scrollView.setParent(this.background);
        this.scrollView.setSize((short) 168, (short) 28);
        this.scrollView.setPosition((short) 24, (short) 56);
        this.toggleA.setVisible(false);
        this.toggleB.setVisible(false);

        ChannelState btnTile = ImageCache.getEntry(-2144108471);
        CityRef avatar = (CityRef) btnTile.source.getObjectAt(6);

        ImageCache.release(btnTile);
        ShortString tag = (ShortString) this.script.getObjectAt(11);
        WrappedTextView label = this.cardStack;
        PathWalker walker = this.cardLayout;
        SceneNode root = this.contentRoot;
        Element panel = this.scrollView;
        root.setParent(this.scrollView);
        walker.setParent(root);
        label.setParent(walker);
        label.setStyle(avatar);
        label.setText(new ShortString(tag));
        label.setSize(label.lineWidths[0], (short) 17);
        short rootWidth = (short) (panel.width - 8);
        root.setPosition((short) 4, (short) ((panel.height - label.height) / 2));
        root.setSize(rootWidth, label.height);
        root.clipsChildren = true;
        walker.init(label, root, 40, 0, 1000);
        walker.activate();
        CarouselMenu menu;
        (menu = this.grid).setParent(this.background);
        ByteStream.layoutItems(menu, 0, 6);
        menu.setPosition((short) 6, (short) 62);
        if (!((GameMain) simcitydeluxe.game.main).state.cityStart.playState.allWon()) {
            WorldUtils.removeSprite((ItemListWidget) menu, 8);
        }
    }

    public final void onStop() {
        if (this.cardStack != null) {
            this.cardStack.setParent(null);
        }
        if (this.cardLayout != null) {
            this.cardLayout.setParent(null);
            PathWalker walker = this.cardLayout;
            walker.state = 0;
            walker.leaveTimeline();
        }
        if (this.contentRoot != null) {
            this.contentRoot.setParent(null);
        }
        if (this.scrollView != null) {
            this.scrollView.setParent(null);
            this.scrollView = null;
        }
        this.selector = null;
        super.onStop();
    }

    /** Shown: the carousel takes the keys, and its scenario is announced again. */
    public final void tick() {
        super.tick();
        this.grid.refreshLayout();
        this.dispatch(this.grid.getItem(this.grid.selectedIndex), -127, 1);
    }

    public final void onExit() {
        super.onExit();
        this.grid.reset();
    }

    public final boolean dispatch(Element element, int notification, int event) {
        int consumeEvent = 0;
        
        if (notification == -127) {
            ToggleWidget toggle = (ToggleWidget) element;
            if (event == 1) {
                int neighborhoodId = this.grid.selectedIndex;
                if (toggle == this.grid.getItem(neighborhoodId)) {
                    ((GameMain) simcitydeluxe.game.main).state.cityStart.chosenScenario = neighborhoodId;
                    ChannelState txtd = ImageCache.getEntry(-2144829378);
                    ObjectGraphReader src = txtd.source;
                    byte category = PlacementTool.getCategory(neighborhoodId);

                    ShortString categoryStr = (ShortString) src.getObjectAt(category == 3 ? 71 : category + 48);
                    this.listView.setText(categoryStr);

                    int msgIndex;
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
                    ImageCache.release(txtd);

                    ShortString counter = new ShortString(neighborhoodId + 1);
                    counter.concat(ValueTracker.encodeString("/"));

                    int countSlot = ((GameMain) simcitydeluxe.game.main).state.cityStart.playState.allWon() ? 9 : 8;
                    counter.concat(new ShortString(countSlot));
                    ((WrappedTextView) this.script.getObjectAt(10)).setText(new ShortString(counter));

                    ShortString labelStr = (ShortString) this.script.getObjectAt(11 + neighborhoodId);

                    WrappedTextView label = this.cardStack;
                    PathWalker walker = this.cardLayout;
                    label.setText(new ShortString(labelStr));
                    label.setSize(label.lineWidths[0], label.height);
                    label.setPosition((short) 0, (short) 0);
    
                    walker.state = 0;
                    walker.leaveTimeline();
                    walker.anchorX = (short) (this.contentRoot.width - label.lineWidths[0] / 2);
                    walker.reset();
    
                    // Center the label when it does not need to scroll
                    if (!walker.overflows) {
                        label.setPosition((short) ((this.contentRoot.width - label.width) / 2), label.y);
                    } else {
                        walker.activate();
                    }

                    PlacementTool stl = ((GameMain) simcitydeluxe.game.main).state.cityStart.playState;
                    this.toggleA.setVisible(false);
                    this.toggleB.setVisible(false);
                    if (stl.won[neighborhoodId]) {
                        this.toggleB.setVisible(true);
                    }

                    if (CityStartState.hasSavedScenario() && stl.selectedIndex == neighborhoodId) {
                        this.toggleA.setVisible(true);
                    }

                    if (this.grid.contains(simcitydeluxe.game.main.focus)) {
                        ToggleWidget toggl = this.grid.getItem(neighborhoodId);
                        if (!((GameMain) simcitydeluxe.game.main).state.cityStart.playState.isUnlocked(neighborhoodId)) {
                            toggl.delay = 0;
                            this.selector.setIndex(0);
                        } else {
                            toggl.delay = 22;
                            this.selector.setIndex(neighborhoodId + 1);
                        }

                        this.leftPanel.setLevel(toggl.delay);
                    }
                    consumeEvent = 1;
                }
            }
        }

        return consumeEvent != 0 || super.dispatch(element, notification, event);
    }

    public final boolean onCommand(int key) {
        int event = 0;

        int neighborhoodId = this.grid.selectedIndex;
        if (key == 22) {
            CityStartState ch = ((GameMain) simcitydeluxe.game.main).state.cityStart;
            CommandHandler dc = ((GameMain) simcitydeluxe.game.main).state.commands;
            event = 1;
            if (CityStartState.hasSavedScenario()) {
                if (ch.playState.selectedIndex == neighborhoodId) {
                    dc.handleCommand(-80);
                } else {
                    dc.handleCommand(-24);
                }
            } else if (CityStartState.hasSavedFreeCity()) {
                dc.handleCommand(-24);
            } else {
                dc.handleCommand(-78);
            }
        }

        return event != 0 || super.onCommand(key);
    }
}
