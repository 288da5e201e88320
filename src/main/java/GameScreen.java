public final class GameScreen extends ScreenBase {

    public CityScreen sidePanel;
    public MiniMap miniMap;

    private ViewController buildMenu = new ViewController(this);
    private ModelView transitMenu = new ModelView(this);

    private HudController infoPanel = new HudController(this);

    private MessageQueue bottomBar = new MessageQueue(this);

    private AbstractMenuScreen activeTool;

    private CityScreen3 popup;

    private LayerList inputHandlers = new LayerList();

    private ScenarioScreen pendingDialog;

    // Label ids currently shown on the two soft keys
    private int hCursorFrame = -1;
    private int vCursorFrame = -1;

    private FrameSprite infoWidget;
    private ChildGroup leftScroller = new ChildGroup();
    private FrameSprite toolbarWidget;
    private ChildGroup rightScroller = new ChildGroup();

    private boolean sequenceActive;

    private boolean skipHints;

    private ObjectGraphReader spriteBank;

    private SceneNode minimapFrame;
    private SceneNode overlayButton;

    public GameScreen() {
        super(38, 1277991);
        this.layer |= 4;

        this.sidePanel = new CityScreen(this);
        this.miniMap = new MiniMap(this, ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor());
    }

    public final void init() {
        Element main = (GameMain) simcitydeluxe.game.main;

        this.sidePanel.reset();
        this.sidePanel.setRect(StatsTracker.makeShortQuad(main.x, main.y, main.width, main.height));

        this.sidePanel.handler = this;
        this.buildMenu.menu.session = ImageCache.getEntry(1277991);
        this.buildMenu.menu.view.setScene(this.buildMenu.menu.session);
        this.transitMenu.menu.session = ImageCache.getEntry(1277991);
        this.transitMenu.menu.view.setScene(this.transitMenu.menu.session);
        OptionsPanel infoBar = this.infoPanel.panel;
        infoBar.context = ImageCache.getEntry(1277991);
        infoBar.tooltip = new LayoutHolder();
        for (int i = 0; i < 11; i++) {
            infoBar.views[i].onEnter();
        }

        MiniMap miniMapView = this.miniMap;
        miniMapView.panel = miniMapView.defaultPanel;
        SlidePanel miniMapPanel = miniMapView.panel;
        miniMapPanel.scroller = new IconLabel();
        miniMapPanel.resources = ImageCache.getEntry(1703988);

        super.init();

        this.bottomBar.box = new StepPanel();
        this.bottomBar.box.bank = ImageCache.getEntry(1769526);
    }

    public final boolean isReady() {
        if (!super.isReady()) {
            return false;
        }

        if (this.sidePanel == null) {
            return false;
        }
        if (!this.sidePanel.isReady()) {
            return false;
        }
        if (!this.buildMenu.menu.isReady()) {
            return false;
        }
        if (!this.transitMenu.menu.isReady()) {
            return false;
        }

        boolean infoBarReady = this.infoPanel.panel != null
              && this.infoPanel.panel.context != null
              && this.infoPanel.panel.context.isLoaded();
        if (!infoBarReady) {
            return false;
        }

        boolean bottomBarReady = this.bottomBar.box != null
              && this.bottomBar.box.bank != null
              && this.bottomBar.box.bank.isLoaded();
        if (!bottomBarReady) {
            return false;
        }

        CityStartState cityStart = ((GameMain) simcitydeluxe.game.main).state.cityStart;
        boolean popupReady = 5 == cityStart.stage
              && cityStart.zones != null
              && cityStart.zones.isReady();
        if (cityStart.hasChallenge()) {
            popupReady = popupReady
                    && cityStart.challenge != null
                    && cityStart.challenge.isReady();
        }

        return popupReady
                && cityStart.terrain != null
                && cityStart.session != null;
    }

    public final void loadResources() {
        super.loadResources();

        ChannelState bank = ImageCache.getEntry(-2144763841);
        this.spriteBank = bank.source;
        ImageCache.release(bank);

        this.sidePanel.load();

        StepController2 menu = this.buildMenu.menu;
        ObjectGraphReader menuGraph = menu.session.source;
        menu.current = (CarouselMenu) menuGraph.getObjectAt(34);
        for (int i = 0; i < 9; i++) {
            menu.slotsList[i] = (CarouselMenu) menuGraph.getObjectAt(i + 63);
        }
        menu.view.loadImages();

        this.transitMenu.menu.reload();

        OptionsPanel infoBar = this.infoPanel.panel;
        ObjectGraphReader barGraph = infoBar.context.source;
        if (infoBar.tooltip != null) {
            ChannelState tooltipBank = ImageCache.getEntry(1277991);
            infoBar.tooltip.label = new ImageWidget((SpriteSheet) tooltipBank.source.getObjectAt(314));
            ImageCache.release(tooltipBank);
        }
        for (int i = 0; i < 11; i++) {
            if (infoBar.views[i] != null) {
                infoBar.views[i].read(barGraph, i);
            }
        }
        for (int i = 0; i < 3; i++) {
            infoBar.groups[i] = (SceneNode) barGraph.getObjectAt(i + 267);
            infoBar.knobs[i] = (FrameSprite) barGraph.getObjectAt(i + 271);
            infoBar.markers[i] = (FrameSprite) barGraph.getObjectAt(i + 274);
        }
        infoBar.leftImage = (WrappedTextView) barGraph.getObjectAt(292);
        infoBar.rightImage = (WrappedTextView) barGraph.getObjectAt(298);
        infoBar.headKnob = (FrameSprite) barGraph.getObjectAt(290);
        infoBar.tailKnob = (FrameSprite) barGraph.getObjectAt(291);
        for (int i = 0; i < 3; i++) {
            infoBar.rows[i] = (FrameSprite) barGraph.getObjectAt(i + 294);
        }
        SpriteSheet labelStrip = (SpriteSheet) barGraph.getObjectAt(315);
        for (int i = 0; i < 3; i++) {
            infoBar.labels[i] = new ImageWidget(labelStrip);
        }
        for (int i = 0; i < 8; i++) {
            if (i < 4) {
                infoBar.cells[i] = (FrameSprite) barGraph.getObjectAt(i + 299);
            } else {
                infoBar.cells[i] = (FrameSprite) barGraph.getObjectAt(i + 303 - 4);
            }
        }
        infoBar.track = (SceneNode) barGraph.getObjectAt(270);
        if (((GameMain) simcitydeluxe.game.main).state.cityStart.isTutorial()) {
            infoBar.track.setVisible(false);
        }
        infoBar.barSprite = (SceneNode) barGraph.getObjectAt(264);

        this.miniMap.panel.load();

        this.overlayButton = (SceneNode) this.script.getObjectAt(307);

        DemandTracker tracker = DemandTracker.getInstance();

        ChannelState frameBank = ImageCache.getEntry(1277991);
        ObjectGraphReader frames = frameBank.source;
        int i = 205;
        int i2 = 213;
        for (int j = 0; j < 8; j++) {
            tracker.sizes[j] = (Integer) frames.getObjectAt(i);
            i++;
            tracker.offsets[j] = i2;
            i2 += tracker.sizes[j] + 1;
        }
        ImageCache.release(frameBank);

        this.infoWidget = (FrameSprite) this.script.getObjectAt(16);
        this.toolbarWidget = (FrameSprite) this.script.getObjectAt(21);
        this.minimapFrame = (SceneNode) this.script.getObjectAt(3);

        StepPanel stepPanel = this.bottomBar.box;
        ObjectGraphReader stepGraph = stepPanel.bank.source;
        stepPanel.background = (SceneNode) stepGraph.getObjectAt(0);
        stepPanel.animation = (PositionedObject) stepGraph.getObjectAt(1);
        ChannelState labelBank = ImageCache.getEntry(98307);
        SpriteSheet stepStrip = (SpriteSheet) labelBank.source.getObjectAt(4);
        stepPanel.label = new ImageWidget(stepStrip);
        ImageCache.release(labelBank);
    }

    public final void activate() {
        super.activate();
        ((GameMain) simcitydeluxe.game.main).state.cityStart.session.clock.listeners.add(this.pane.listener);

        CityScreen screen = this.sidePanel;
        CityStartState state = ((GameMain) simcitydeluxe.game.main).state.cityStart;
        screen.prepare();
        screen.setParent((SceneNode) this.handler.childAt(0));
        screen.invalidate();

        this.miniMap.setEnabled(true);
        this.miniMap.open();

        Element overlay = ((GameMain) simcitydeluxe.game.main).state.ticker;
        overlay.setParent(this.handler);
        overlay.setVisible(true);

        this.buildMenu.menu.show();
        this.transitMenu.menu.show();

        boolean interactive = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.isInteractive();

        HudController hud = this.infoPanel;
        for (int i = 0; i < 11; i++) {
            if (hud.meters[i] == null) {
                hud.meters[i] = new ViewBinding(hud.panel.views[i]);
            }
        }
        ((GameMain) simcitydeluxe.game.main).state.cityStart.session.clock.listeners.add(hud.tooltip);
        ((GameMain) simcitydeluxe.game.main).state.cityStart.session.hud = hud;
        for (int i = 5; i <= 8; i++) {
            hud.lastValues[i] = -1;
        }
        for (int i = 0; i <= 4; i++) {
            hud.lastValues[i] = -1;
        }
        for (int i = 9; i <= 12; i++) {
            hud.lastValues[i] = -1;
        }
        hud.timer = 0;

        OptionsPanel infoBar = hud.panel;
        infoBar.lastValue = -1;
        if (infoBar.tooltip != null) {
            SceneNode tooltipParent = (SceneNode) infoBar.context.source.getObjectAt(266);
            LayoutHolder tooltip = infoBar.tooltip;
            tooltip.label.setParent(tooltip);
            tooltip.setSize((short) 240, (short) 133);
            tooltip.label.setSize((short) 240, (short) 133);
            infoBar.tooltip.setParent(tooltipParent);
            infoBar.tooltip.setPosition((short) 0, (short) 0);
            infoBar.tooltip.parent.invalidate();
            infoBar.tooltip.invalidate();
        }

        SceneNode labelGroup = infoBar.groups[0];
        for (int i = 0; i < 3; i++) {
            Element label = infoBar.labels[i];
            label.setParent(labelGroup);
            int labelY;
            if (i == 0) {
                labelY = 4;
            } else if (i == 1) {
                labelY = 31;
            } else {
                labelY = 58;
            }
            label.setSize((short) 110, (short) 24);
            label.setPosition((short) 116, (short) labelY);
            label.invalidate();
        }

        for (int i = 0; i < 11; i++) {
            int kind = -1;
            switch (i) {
                case 0:
                case 1:
                case 2:
                    kind = 0;
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    kind = 1;
                    break;
                default:
                    break;
            }
            if (kind == 1) {
                GaugeWidget item = (GaugeWidget) infoBar.views[i];
                if (i >= 3 && i < 7) {
                    item.attach(infoBar.groups[1], i);
                } else {
                    item.attach(infoBar.groups[2], i);
                }
            } else {
                SliderControl item = (SliderControl) infoBar.views[i];
                item.icon.setParent(infoBar.groups[0]);
                item.icon.setSize((short) 28, (short) 86);
                item.icon.setPosition((short) (14 + i * 30), (short) 0);
                item.icon.invalidate();
                item.setAlpha(127);
            }
        }

        int tab = ((GameMain) simcitydeluxe.game.main).state.viewState.tab;
        if (tab != infoBar.selectedIndex) {
            infoBar.selectedIndex = tab;
            infoBar.rebuild();
        }
        infoBar.setSelected(false);
        infoBar.setSelected(true);
        infoBar.barSprite.setVisible(interactive);

        Element rightArrow = infoBar.tailKnob;
        rightArrow.setVisible(CityManager.getInstance().classifyValue((byte) 0) != -1);

        infoBar.rebuild();
        hud.setState(true, true);
        hud.panel.setPosition(0);
        hud.game.layoutMinimap();
        hud.refresh();

        state.dirty = true;
        if (interactive) {
            if (state.ui.buildMode) {
                this.enterSelectMode();
            } else if (state.ui.demolishMode) {
                this.enterDemolishMode();
            }
        }

        this.hCursorFrame = -1;
        this.vCursorFrame = -1;

        simcitydeluxe.game.main.timeline.addChild(this.leftScroller);
        this.leftScroller.total = 0;
        this.leftScroller.paused = true;
        simcitydeluxe.game.main.timeline.addChild(this.rightScroller);
        this.rightScroller.total = 0;
        this.rightScroller.paused = true;

        this.updateMapLayer();

        SharedHolder.getInstance().achievements.listener = this.bottomBar;
        MessageQueue steps = this.bottomBar;
        ((GameMain) simcitydeluxe.game.main).state.cityStart.session.clock.listeners.add(steps);

        StepPanel stepPanel = steps.box;
        Element background = stepPanel.background;
        short[] size = StatsTracker.makeShortPair(background.width, background.height);
        stepPanel.setSize(size[0], size[1]);
        stepPanel.background.setParent(stepPanel);
        stepPanel.text = (WrappedTextView) ((SceneNode) stepPanel.background.childAt(0)).childAt(0);
        stepPanel.label.setParent(stepPanel);
        stepPanel.label.invalidate();
        stepPanel.label.setSize((short) 140, (short) 36);

        // Center the label inside its 140x36 box
        Element label = stepPanel.label;
        label.invalidate();
        label.x = (short) (70 - label.width / 2);
        label.y = (short) (18 - label.height / 2);
        label.updateBounds();
        label.invalidate();

        stepPanel.highlight = new FrameSprite();
        stepPanel.highlight.setParent(stepPanel);
        PositionedObject animation = stepPanel.animation;
        animation.attach(stepPanel, animation.track);
        steps.box.setPosition((short) 50, (short) 4);

        ((GameMain) simcitydeluxe.game.main).state.actionBar.register(9, steps.keys, 0);

        this.skipHints = false;
        this.updateView(true, true, false);

        boolean showPopup = DemandTracker.getInstance().getShown() != 9;
        if (showPopup && this.popup == null) {
            this.popup = new CityScreen3(this);
            this.addInputHandler(this.popup);
        }

        Game session = ((GameMain) simcitydeluxe.game.main).state.cityStart.session;
        if (!state.restored && (session.mode.currentMode.getType() == 11 || session.mode.currentMode.getType() == 22)) {
            session.mode.pendingValue = 5;
        }

        this.updateButtons();
        this.updateCursor();
    }

    public final void release() {
        ((GameMain) simcitydeluxe.game.main).state.ticker.setParent(null);
        if (((GameMain) simcitydeluxe.game.main).state.cityStart != null) {
            ToolState gameState = ((GameMain) simcitydeluxe.game.main).state.settings;
            if (((GameMain) simcitydeluxe.game.main).state.cityStart.isTutorial() && gameState.mode != 1) {
                gameState.locked = true;
            }
        }

        this.spriteBank = null;

        this.miniMap.close();
        if (this.sidePanel != null) {
            MapView viewport = this.sidePanel.viewport;
            if (viewport != null) {
                if (viewport.pending) {
                    viewport.pending = false;
                } else if (viewport.scrolling) {
                    viewport.scrolling = false;
                }
            }
            this.sidePanel.clearChildren();
            this.sidePanel.unload();
            this.sidePanel.setParent(null);
        }

        this.inputHandlers.closeAll();
        if (this.activeTool != null) {
            this.activeTool.close();
            this.removeInputHandler(this.activeTool, true);
            this.activeTool = null;
        }

        this.dismissDialog(false, true);
        this.dismissPopup(true);

        this.buildMenu.menu.release();
        this.transitMenu.menu.release();

        HudController hud = this.infoPanel;
        if (((GameMain) simcitydeluxe.game.main).state.cityStart.session != null) {
            ((GameMain) simcitydeluxe.game.main).state.cityStart.session.removeListener(hud.tooltip);
            ((GameMain) simcitydeluxe.game.main).state.cityStart.session.hud = null;
        }
        OptionsPanel infoBar = hud.panel;
        infoBar.leftImage = null;
        infoBar.rightImage = null;
        if (infoBar.context != null) {
            ImageCache.release(infoBar.context);
            infoBar.context = null;
        }
        if (infoBar.tooltip != null) {
            infoBar.tooltip.setParent(null);
            LayoutHolder tooltip = infoBar.tooltip;
            if (tooltip.label != null) {
                tooltip.label.setParent(null);
                tooltip.label = null;
            }
            infoBar.tooltip = null;
        }
        infoBar.headKnob = null;
        infoBar.tailKnob = null;
        for (int i = 0; i < 3; i++) {
            infoBar.rows[i] = null;
        }
        for (int i = 0; i < 4; i++) {
            infoBar.cells[i] = null;
        }
        for (int i = 0; i < 11; i++) {
            infoBar.views[i].onExit();
            infoBar.views[i].setParent(null);
        }
        if (infoBar.labels[0] != null) {
            for (int i = 0; i < 3; i++) {
                infoBar.labels[i].setParent(null);
                infoBar.labels[i] = null;
            }
        }
        infoBar.barSprite = null;

        this.infoWidget = null;
        this.toolbarWidget = null;

        this.rightScroller.stop();
        this.rightScroller.setTime(0, 0);
        this.rightScroller.clearChildren();
        this.leftScroller.stop();
        this.leftScroller.setTime(0, 0);
        this.leftScroller.clearChildren();

        ((GameMain) simcitydeluxe.game.main).state.actionBar.clear();
        SharedHolder.getInstance().achievements.listener = null;

        MessageQueue steps = this.bottomBar;
        ((GameMain) simcitydeluxe.game.main).state.actionBar.unregister(9, steps.keys);
        if (((GameMain) simcitydeluxe.game.main).state.cityStart.session != null) {
            ((GameMain) simcitydeluxe.game.main).state.cityStart.session.removeListener(steps);
        }
        if (steps.box != null) {
            steps.box.setParent(null);
            StepPanel stepPanel = steps.box;
            if (stepPanel.background != null) {
                stepPanel.background.setParent(null);
                stepPanel.label.setParent(null);
                stepPanel.label = null;
            }
            if (stepPanel.highlight != null) {
                stepPanel.highlight.setParent(null);
                stepPanel.highlight = null;
            }
            if (stepPanel.bank != null) {
                ImageCache.release(stepPanel.bank);
                stepPanel.bank = null;
            }
            steps.box = null;
        }

        this.minimapFrame = null;

        super.release();
    }

    public final void tick() {
        super.tick();

        this.updateCursor();
    }

    public final ScreenPanel createView() {
        return this.sidePanel;
    }

    public final void layoutMinimap() {
        Element minimapFrame = this.minimapFrame;

        int statusBarHeight = this.infoPanel.panel.barSprite.isVisible()
                ? (this.infoPanel.panel.barSprite.height - 21) : 0;

        short s0 = (short) (minimapFrame.x + minimapFrame.width - 1);
        minimapFrame.invalidate();
        minimapFrame.width = (short) (s0 + 1 - minimapFrame.x);
        minimapFrame.height = (short) ((short) (297 - statusBarHeight) + 1 - minimapFrame.y);
        minimapFrame.updateBounds();
        minimapFrame.invalidate();

        if (!this.sidePanel.viewport.pending) {
            this.updateView(false, false,
                    ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.isDeactive());
        }
    }

    public final void onShow() {
        int frameIndex = 3;
        int minimapHeight = !this.miniMap.isCollapsed()
                ? this.miniMap.panel.content.height
                : 258;

        if (!this.miniMap.isCollapsed()) {
            frameIndex = 4;
            short panelHeight = !this.miniMap.isCollapsed()
                    ? this.miniMap.panel.content.height
                    : 258;
            minimapHeight = 258 - panelHeight;
        }

        SceneNode viewport1 = (SceneNode) this.script.getObjectAt(frameIndex);
        viewport1.setSize(viewport1.width, (short) minimapHeight);
        this.sidePanel.viewport.bounds = viewport1;

        this.updateView(false, true,
                ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.isDeactive());
    }

    public final void onHide() {
        this.infoPanel.setState(true, false);
    }

    public final boolean dispatch(Element widget, int mouseX, int mouseY) {
        return super.dispatch(widget, mouseX, mouseY);
    }

    public final void onFrame(int time, int delta) {
        if (layer != 15) {
            onEvent(layer);
            layer = 15;
            return;
        }
        if (this.inputHandlers.update(time, delta)) {
            return;
        }

        this.infoPanel.update(time, delta);

        Game state = ((GameMain) simcitydeluxe.game.main).state.cityStart.session;
        if (!state.mode.isActive()) {
            if (state.mode.isDeactive()) {
                this.infoPanel.setState(true, false);
            }

            if (state.mode.isDeactive()) {
                this.updateView(false, true, true);
            } else if (state.isPaused()) {
                AbstractMenuScreen menu = null;

                layer = 1;

                switch (((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.currentMode.getType()) {
                    case 1:
                        menu = new OverviewMenu(this);
                        break;
                    case 2:
                        menu = Game.getInstance().budget.loans.mode == -1 ? (AbstractMenuScreen) new BudgetPanel(this) : new ModeMenu(this);
                        break;
                    case 3:
                        menu = new MessageMenu(this);
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        menu = new ChoiceMenu(this);
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 16:
                    case 17:
                        menu = new MessageMenu(this);
                        break;
                    case 14:
                        menu = new ListMenu(this);
                        break;
                    case 24:
                        menu = new OptionsScreen(this);
                        break;
                    case 25:
                    case 26:
                        menu = new MessageMenu(this);
                        break;
                    default:
                        break;
                }

                this.activeTool = menu;
                this.addInputHandler(this.activeTool);
            } else if (state.isOptions()) {
                byte type = state.mode.currentMode.getType();
                int index;
                if (type == 20) {
                    index = 1;
                } else if (type == 19) {
                    index = 0;
                } else if (type == 21) {
                    index = 2;
                } else if (type == 23) {
                    index = 3;
                } else {
                    index = 4;
                }

                this.pendingDialog = new ScenarioScreen(this, index);
                this.addInputHandler(this.pendingDialog);
            } else if (state.isStart()) {
                this.hideInfo();

                this.popup = new CityScreen3(this);
                this.addInputHandler(this.popup);
            } else {
                byte newType = DemandTracker.getInstance().queued;

                if (!state.placement.isTaskRunning()) {
                    if (newType != 10 && newType != 4) {
                        if (newType != 9) {
                            DemandTracker.getInstance().queued = 9;
                            this.tryOpenPopup(newType);
                        }
                    } else {
                        boolean resetPending = this.sidePanel.viewport.state != 0;

                        if (!resetPending) {
                            ((GameMain) simcitydeluxe.game.main).state.cityStart.terrain.cursor.resetRepeat();

                            this.controller.menu.active = false;

                            CityManager manager = CityManager.getInstance();
                            Entity entity;
                            Entity pendingBld;
                            if (manager.alertTile[0] != -1
                                    && (entity = manager.findEntityAt(manager.alertTile[0], manager.alertTile[1])) != null
                                    && entity.isBuilding()) {
                                pendingBld = (CityBuilding) entity;
                            } else {
                                pendingBld = null;
                            }

                            if (pendingBld != null) {
                                BuildTool tool = ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor();
                                int toolX = tool.getX();
                                int toolY = tool.getY();
                                short targetX = pendingBld.x;
                                short targetY = pendingBld.y;
                                if (toolX == targetX && toolY == targetY) {
                                    DemandTracker.getInstance().queued = 9;
                                    this.tryOpenPopup((byte) 4);
                                } else {
                                    this.setPosition(false, targetX, targetY);
                                    DemandTracker.getInstance().queued = 4;
                                }
                            } else {
                                DemandTracker.getInstance().queued = 9;
                            }
                        }
                    }
                }
            }

            this.updateCursor();
        }

        CityStartState cityStart = ((GameMain) simcitydeluxe.game.main).state.cityStart;

        if (cityStart.hasGoals() && this.transitMenu.menu.pendingClose) {
            MenuPanel menu = this.transitMenu.menu;
            ListLayoutBase content = menu.view;
            if (content.panel != null) {
                content.panel.setParent(null);
                content.panel.dispose();
            }
            menu.reload();
            menu.show();
            menu.pendingClose = false;
        }

        Game session = ((GameMain) simcitydeluxe.game.main).state.cityStart.session;
        if (session.isPaused()) {
            cityStart.terrain.cursor.resetRepeat();
        }
        byte prevType = session.mode.currentMode.getType();

        Game current = cityStart.session;
        if (current.isActive()) {
            GameClock clock = current.clock;

            if (((GameMain) simcitydeluxe.game.main).state.cityStart.session.placement.isTaskBlocking()) {
                clock.advance(delta);
            } else if (clock.speed != 0) {
                clock.advance(delta);
                int step = delta * clock.speed;

                if (clock.pausePending) {
                    GameAccess.getInstance().setVisible(true);
                    clock.pausePending = false;
                } else {
                    if (clock.periodEnded) {
                        clock.endPeriod();
                        clock.periodEnded = false;
                        GameAccess.getInstance().setVisible(false);
                    }

                    for (int j = 0; j < clock.listeners.size; j++) {
                        ((EmptyListener) clock.listeners.get(j)).onGameTime(step);
                    }
                    current.units.update(step);

                    // Every 2000 units is one tick, every 10 ticks ends a period
                    clock.elapsed += step;
                    if (clock.elapsed >= 2000) {
                        clock.elapsed -= 2000;
                        clock.ticks++;

                        if (clock.ticks == 10) {
                            clock.periods++;
                            clock.ticks = 0;
                            clock.periodEnded = true;

                            GameAccess.getInstance().setVisible(true);
                            clock.pausePending = true;
                        }

                        clock.onTick();
                        current.units.spawn();
                    }
                }
            }
        }

        if (!current.milestone) {
            current.milestone = CityModel.getInstance().map.signals.getValue((byte) 0) >= 3000;
        }

        ModeController mode = current.mode;
        if (mode.isActive()) {
            byte newType = mode.pendingMode;
            mode.pendingMode = -1;

            mode.apply(newType);
        }

        if (session.mode.currentMode.getType() != prevType) {
            this.controller.menu.active =
                    ((GameMain) simcitydeluxe.game.main).state.cityStart.session
                            .mode.currentMode.canActivate();
            this.updateButtons();
        }

        this.sidePanel.setInteractive(!this.sidePanel.active);

        if (cityStart.terrain.cursor.update(delta)) {
            this.updateView(false, false, false);
        }

        MapView viewport = this.sidePanel.viewport;
        CityStartState sequenceState = ((GameMain) simcitydeluxe.game.main).state.cityStart;
        PlacementController placement = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.placement;
        boolean refresh = placement.isTaskRunning() && !this.sequenceActive;

        if (refresh) {
            Ticker step = placement.task;
            byte kind = step.kind;
            if (placement.isTaskBlocking()) {
                ViewPanel2 view = this.pane.panel;
                view.powerNode.setVisible(false);
                view.icon.setVisible(false);
                view.roadNode.setVisible(false);
            }
            showMessage(8);
            ((GameMain) simcitydeluxe.game.main).state.sound.timeout = step.limit;
            sequenceState.terrain.cursor.resetRepeat();
            switch (kind) {
                case 0:
                    if (!step.active) {
                        Entity target = step.owner;
                        viewport.focus(target.x, target.y, 1, 1, false, true, true, 4000);
                    }
                    break;
                case 1: {
                    ScaledBounds path = step.target;
                    int fromX = path.baseX;
                    int fromY = path.baseY;
                    int toX = path.endX;
                    int toY = path.endY;
                    int startX = TileDrawer.columnAt(fromX, fromY);
                    int startY = TileDrawer.rowAt(fromX, fromY);
                    int endX = TileDrawer.columnAt(toX, toY);
                    int endY = TileDrawer.rowAt(toX, toY);
                    int dx = path.deltaX;
                    if (dx < 0) {
                        dx = -dx;
                    }
                    int dy = path.deltaY;
                    if (dy < 0) {
                        dy = -dy;
                    }
                    // Fixed-point (16.16) pan speed
                    int speed = (int) (((long) (dx + dy) << 16) / (path.layer << 16));
                    viewport.pending = true;
                    viewport.fastSpeed = speed;
                    viewport.focus(startX, startY, 1, 1, true, true, true);
                    viewport.focus(endX, endY, 1, 1, false, true, true);
                    break;
                }
                case 2:
                    viewport.idleLimit = 4000;
                    viewport.jitterRange = 5;
                    viewport.idleTime = 0;
                    viewport.scrolling = true;
                    break;
                default:
                    break;
            }
        }

        if (placement.isTaskRunning()) {
            this.sequenceActive = true;
        } else if (this.sequenceActive) {
            this.sequenceActive = false;

            ViewPanel2 view = this.pane.panel;

            view.powerNode.setVisible(true);
            view.icon.setVisible(true);
            view.roadNode.setVisible(true);

            this.updateButtons();
        }

        if (cityStart.isDirty()) {
            this.buildMenu.menu.update(time, delta);

            this.transitMenu.menu.update(time, delta);

            cityStart.dirty = false;
        }

        this.toolbarWidget.setVisible(((GameMain) simcitydeluxe.game.main).state.cityStart
                .session.tileMapper.importantCount > 0);

        if (((GameMain) simcitydeluxe.game.main).state.cityStart
                .session.tileMapper.importantCount <= 0) {
            this.rightScroller.total = 0;
            this.rightScroller.paused = true;
            this.rightScroller.stop();
        } else {
            if (this.rightScroller.isStopped()) {
                PositionedObject animation = (PositionedObject) this.script.getObjectAt(22);

                this.rightScroller.addChild(animation);
                this.rightScroller.paused = false;
            }
        }

        super.onFrame(time, delta);
    }

    public final void onEvent(byte event) {
        super.onEvent(event);
        switch (event) {
            case 0: {
                byte current = DemandTracker.getInstance().queued;
                if (current == 4) {
                    DemandTracker.getInstance().queued = 9;
                    this.tryOpenPopup(current);
                }
                break;
            }
            case 1: {
                if (this.buildMenu.menu.phase != 5) {
                    this.exitBuildMode(false, true);
                } else if (this.transitMenu.menu.phase != 5) {
                    this.exitDemolishMode(true, false);
                }
                if (!this.infoPanel.isLocked()) {
                    this.hideInfo();
                }
                this.miniMap.setHighlighted(false);
                break;
            }
            case 2:
                this.activeTool.close();
                this.removeInputHandler(this.activeTool, true);
                this.activeTool = null;
                break;
            case 3:
                this.activeTool.close();
                this.removeInputHandler(this.activeTool, true);
                this.activeTool = null;
                if (Tool.getCurrent().getDefaultType() == 0) {
                    this.refreshInfo();
                }
                break;
            case 4:
                this.hideInfo();
                break;
            case 5:
                this.dismissDialog(false, false);
                break;
            case 6: {
                DemandTracker tracker = DemandTracker.getInstance();
                boolean refresh = true;
                byte active = tracker.getShown();
                if (active == 6) {
                    refresh = false;
                }
                tracker.shown = 9;
                tracker.page = 1;
                this.dismissPopup(refresh);
                if (active == 6) {
                    setNormalSpeed();
                    break;
                }
                if (((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.currentMode.canActivate()) {
                    this.controller.menu.active = true;
                }
                if (!this.buildMenu.menu.isOpen() && !this.transitMenu.menu.isOpen()) {
                    this.refreshInfo();
                }
                break;
            }
            case 7: {
                int tab;
                if (((GameMain) simcitydeluxe.game.main).state.viewState.tab == 0) {
                    tab = 0;
                } else {
                    tab = 1;
                }
                this.tryOpenPopup((byte) tab);
                break;
            }
            case 8: {
                this.dismissPopup(true);
                TurnState turn = TurnState.getInstance();
                ViewController menuController = this.buildMenu;
                if (turn.stage == 24) {
                    ((GameMain) simcitydeluxe.game.main).state.cityStart.session.clock.listeners
                            .add(((GameMain) simcitydeluxe.game.main).state.cityStart.model);
                    SharedHolder.getInstance().achievements.unlock(0);
                    CityStartState state = ((GameMain) simcitydeluxe.game.main).state.cityStart;
                    ToolState gameState = ((GameMain) simcitydeluxe.game.main).state.settings;
                    if (gameState.mode != 1) {
                        gameState.locked = true;
                    }
                    state.pendingTask = null;
                    state.loadType = 0;
                    state.loadQueue.clearAll();
                    this.infoPanel.setState(true, false);
                    menuController.select((byte) 0, 0);
                } else {
                    byte category = turn.getSlot();
                    int item = turn.getItem();
                    byte[] alertFlags = ((GameMain) simcitydeluxe.game.main).state.cityStart.loadQueue.flags;
                    for (int i = 0; i < 42; i++) {
                        alertFlags[i] = 1;
                    }
                    if (category != -1 && item != -1) {
                        menuController.menu.select(category, item, (byte) 4);
                        menuController.select(category, item);
                    }
                    if (turn.stage == 20) {
                        Building zone = findBuilding((byte) 0);
                        if (zone == null) {
                            zone = findBuilding((byte) 2);
                        }
                        this.setPosition(true, zone.maxX - zone.width + 1, zone.maxY - zone.height + 1);
                    }
                }
                if (!menuController.menu.isOpen() && !this.transitMenu.menu.isOpen()) {
                    this.refreshInfo();
                }
                break;
            }
            case 10:
                showMessage(5);
                break;
            case 11:
                this.resetCursorMode();
                break;
            case 12: {
                this.updateZoneOverlay((byte) 1);
                this.updateRouteOverlay((byte) 1);
                DemandTracker tracker = DemandTracker.getInstance();
                if (tracker.canShow((byte) 5)) {
                    tracker.queued = 5;
                }
                break;
            }
            case 13: {
                CityStartState state = ((GameMain) simcitydeluxe.game.main).state.cityStart;
                ((GameMain) simcitydeluxe.game.main).state.sound.player.sound.setLooping(false);
                state.continuable = true;
                this.hasUnlock(-84);
                break;
            }
            default:
                break;
        }
        this.updateCursor();
    }

    public final boolean hasUnlock(int selected) {
        if (this.pendingDialog != null) {
            ScenarioScreen dialog = this.pendingDialog;
            switch (selected) {
                case 3:
                case 4:
                case 5:
                    dialog.dismiss(false, 3);
                    break;
                default:
                    break;
            }
        }

        if (this.activeTool != null) {
            this.activeTool.onCommand(selected);
        }

        boolean handled;
        if (this.transitMenu != null) {
            MenuPanel menu1 = this.transitMenu.menu;
            boolean consumed = true;
            switch (selected) {
                case 7: {
                    Budget budget = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.budget;
                    int rate = budget.rate - 1;
                    int clamped = 50;
                    if (rate < 50) {
                        clamped = rate;
                    }
                    int value = clamped;
                    if (clamped < 0) {
                        value = 0;
                    }
                    budget.rate = value;
                    break;
                }
                case 8: {
                    Budget budget = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.budget;
                    int rate = budget.rate + 1;
                    int clamped = 50;
                    if (rate < 50) {
                        clamped = rate;
                    }
                    int value = clamped;
                    if (clamped < 0) {
                        value = 0;
                    }
                    budget.rate = value;
                    break;
                }
                case 9: {
                    PlacementController placement = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.placement;
                    placement.enabled = !placement.enabled;
                    break;
                }
                case 10:
                case 11: {
                    BudgetPanel2 selector = (BudgetPanel2) menu1.view;
                    int stepBy = selected == 10 ? -1 : 1;
                    int next = (selector.level + stepBy) % 3;
                    if (next < 0) {
                        next += 3;
                    }
                    selector.level = next;
                    break;
                }
                case 29:
                case 30: {
                    ToolState gameState1 = ((GameMain) simcitydeluxe.game.main).state.settings;
                    int stepBy = selected == 29 ? -1 : 1;
                    int next = (gameState1.mode + stepBy) % 3;
                    if (next < 0) {
                        next += 3;
                    }
                    gameState1.mode = next;
                    if (gameState1.mode == 1) {
                        gameState1.history.clear();
                    }
                    break;
                }
                case 31: {
                    boolean enable = !((GameMain) simcitydeluxe.game.main).state.sound.enabled;
                    ((GameMain) simcitydeluxe.game.main).state.sound.setEnabled(enable);
                    if (enable) {
                        SpriteAnimator ticker = ((GameMain) simcitydeluxe.game.main).state.sound;
                        ticker.playTrack(5);
                        ticker.timeout = 3500;
                    }
                    break;
                }
                default:
                    consumed = false;
                    break;
            }
            handled = consumed;
        } else {
            handled = false;
        }

        if (!handled) {
            CityStartState state = ((GameMain) simcitydeluxe.game.main).state.cityStart;
            Game session = ((GameMain) simcitydeluxe.game.main).state.cityStart.session;

            if (selected == 1) {
                Budget budget1 = session.budget;

                int balance = budget1.funds - budget1.pendingCost;

                int menu1SubId = this.buildMenu.menu.current.selectedIndex;
                int selection = this.buildMenu.menu.getSelection();

                switch (menu1SubId) {
                    case 0: {
                        CityStartState current = ((GameMain) simcitydeluxe.game.main).state.cityStart;
                        BuildTool tool1 = current.terrain.cursor;
                        tool1.target = null;
                        tool1.mode = 10;
                        tool1.applyMode();
                        ViewState ui = current.ui;
                        ui.paintKind = (byte) (selection / 3);
                        ui.paintSize = (byte) (selection % 3);
                        TurnState turn;
                        if (current.isTutorial() && (turn = TurnState.getInstance()).stage == 5) {
                            turn.finish();
                        }
                        break;
                    }
                    case 1:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        this.applyZone(menu1SubId, selection);
                        break;
                    case 2: {
                        CityStartState current = ((GameMain) simcitydeluxe.game.main).state.cityStart;
                        if (selection <= 0) {
                            TurnState turn;
                            if (current.isTutorial() && (turn = TurnState.getInstance()).stage == 15) {
                                turn.finish();
                            }
                            BuildTool tool1 = current.terrain.cursor;
                            tool1.target = null;
                            tool1.mode = 9;
                            tool1.applyMode();
                            break;
                        }
                        this.applyZone(menu1SubId, selection - 1);
                        break;
                    }
                    case 8: {
                        BuildTool tool1 = state.terrain.cursor;
                        tool1.target = null;
                        tool1.mode = 6;
                        tool1.applyMode();
                        break;
                    }
                    default:
                        break;
                }

                this.exitBuildMode(false, true);

                Game.getInstance().budget.loans.lastBalance = balance;
            } else if (selected == 2) {
                byte menu2SubId = this.transitMenu.menu.getCategory();
                int selection = this.transitMenu.menu.getSelection();

                boolean exitDemolish = true;
                boolean triggerManChange = false;

                switch (menu2SubId) {
                    case 0:
                        if (selection == 1) {
                            triggerManChange = true;
                            session.mode.pendingMode = 21;
                        }
                        break;
                    case 2: {
                        boolean result;
                        if (selection == 1) {
                            int viewIndex = ((BudgetPanel2) this.transitMenu.menu.view).level;
                            if (viewIndex == -1 || !Game.getInstance().budget.loans.canTake(viewIndex)) {
                                result = true;
                            } else {
                                Game.getInstance().budget.loans.take(viewIndex);
                                result = false;
                            }
                        } else {
                            result = false;
                        }

                        if (result) {
                            return true;
                        }
                        break;
                    }
                    case 3:
                        if (selection == 1) {
                            BuildTool tool1 = state.terrain.cursor;
                            tool1.mode = 7;
                            tool1.applyMode();
                            tool1.commit();

                            exitDemolish = false;
                        } else if (selection != 0) {
                            session.placement.start((byte) (selection - 1), null, true);
                        }

                        triggerManChange = selection != 0;
                        break;
                    case 4: {
                        byte speed = (byte) (selection + 0);
                        session.clock.speed = speed;
                        this.pane.panel.setMode(speed);
                        break;
                    }
                    case 6:
                        selected = -21;
                        triggerManChange = true;
                        break;
                    case 7:
                        state.ui.helpRequested = true;
                        selected = -84;
                        triggerManChange = true;
                        break;
                    default:
                        break;
                }

                this.exitDemolishMode(triggerManChange, false);

                if (exitDemolish) {
                    this.resetCursorMode();
                }
            } else if (selected == 28) {
                this.cancelAction();
                this.resetCursorMode();
            } else if (selected == 25) {
                this.handleTouchAction();
            } else if (selected == 4) {
                this.controller.menu.active = false;
                this.sidePanel.clearChildren();
                this.sidePanel.resetView();
                this.sidePanel.rebuild();
                this.dismissDialog(true, true);
            } else if (selected == 3) {
                this.transitMenu.menu.pendingClose = true;
                this.dismissDialog(true, false);
            } else if (selected == 5) {
                session.mode.currentMode.stop();
                this.dismissDialog(false, false);
            }
        }

        if (this.sidePanel.isReady()) {
            this.updateMapLayer();
        }
        if (selected != 4) {
            this.updateCursor();
        }

        return super.hasUnlock(selected);
    }

    public final boolean isBlocked(int selected) {
        Game session = ((GameMain) simcitydeluxe.game.main).state.cityStart.session;

        if (DemandTracker.getInstance().queued != 9
                && !session.isPaused()) {
            return true;
        }

        GameClock tool1 = session.clock;

        boolean handled = this.inputHandlers.keyPressed(selected) || tool1.periodEnded;
        if (!handled) {
            handled = this.buildMenu.menu.handleKey(selected) || this.transitMenu.menu.handleKey(selected);
        }

        if (!handled) {
            HudController viewState = this.infoPanel;
            boolean infoState;

            if (viewState.isLocked()) {
                infoState = false;
            } else {
                boolean consumed = false;
                if (!((GameMain) simcitydeluxe.game.main).state.cityStart.isTutorial()) {
                    switch (selected) {
                        case 18:
                        case 19:
                        case 20: {
                            int newTab = selected - 18;

                            if (newTab != viewState.panel.selectedIndex) {
                                viewState.setState(false, false);

                                OptionsPanel infoBar = viewState.panel;
                                if (newTab != infoBar.selectedIndex) {
                                    infoBar.selectedIndex = newTab;
                                    infoBar.rebuild();
                                }
                                infoBar.setSelected(false);

                                ((GameMain) simcitydeluxe.game.main).state.cityStart.ui.tab = newTab;
                            } else if (!viewState.panel.enabled) {
                                viewState.setState(true, false);
                            } else {
                                viewState.setState(false, false);
                            }

                            if (!viewState.panel.enabled) {
                                viewState.game.setMode((byte) 7);
                            }

                            consumed = true;
                            break;
                        }
                        default:
                            break;
                    }
                }
                infoState = consumed;
            }

            boolean mayorResponse = infoState || this.inputHandlers.count == 0
                    && this.miniMap.keyPressed(selected);
            if (mayorResponse) {
                this.updateButtons();
                handled = true;
            }
        }

        if (handled && this.popup == null && this.transitMenu.menu.isOpen()) {
            this.autoSelectTool();
        }
        if (!handled && !session.isPaused() && !session.isOptions()) {
            CityStartState state = ((GameMain) simcitydeluxe.game.main).state.cityStart;
            boolean paused = session.placement.isTaskBlocking();
            boolean consumed = true;

            switch (selected) {
                case 1:
                case 2:
                case 3:
                case 4:
                    if (!((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor().isLocked()) {
                        byte type = BuildTool.directionFor(selected);
                        if (state.terrain.cursor.move(type)) {
                            this.updateView(false, false, false);
                        }
                        break;
                    }
                    consumed = false;
                    break;
                case 5: {
                    TurnState turnState = null;
                    boolean tutorial = state.isTutorial();
                    if (tutorial) {
                        turnState = TurnState.getInstance();
                    }

                    if (!paused) {
                        if (tutorial) {
                            boolean restrictActions = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.isStart()
                                    || !turnState.allowsAction();
                            if (restrictActions) {
                                break;
                            }
                        }

                        // A confirm press first gives the budget and crowding checks a chance to react
                        boolean emptyBuilding;
                        check: {
                            CityStartState current = ((GameMain) simcitydeluxe.game.main).state.cityStart;
                            if (!current.hasGoals()) {
                                emptyBuilding = false;
                            } else {
                                CityModel model = ((GameMain) simcitydeluxe.game.main).state.cityStart.model;
                                BuildTool terrainView = ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor();
                                BuildingGrid grid = model.grid;
                                RoadBuilder roads = model.roads;
                                if (terrainView.isZoning()) {
                                    byte zoneType = (byte) current.ui.zoneTypes[0];
                                    int x = terrainView.getX();
                                    int y = terrainView.getY();
                                    int cost = current.zones.getSize(zoneType);
                                    if (!current.terrain.isAreaEmpty(x, y, cost)) {
                                        emptyBuilding = false;
                                        break check;
                                    }
                                } else if (!grid.selector.isStarted() && !roads.dragState.active || !roads.dragState.canContinue) {
                                    emptyBuilding = false;
                                    break check;
                                }

                                ModeSettings modeSettings = Game.getInstance().budget.loans;

                                Budget budget = ((GameMain) simcitydeluxe.game.main).state.cityStart
                                        .session.budget;
                                int remainingFunds = budget.funds - budget.pendingCost;

                                boolean warned = false;
                                if (modeSettings.lastBalance >= 0
                                        && remainingFunds < 0) {
                                    modeSettings.mode = 0;
                                    ModeSettings.openDialog();

                                    warned = true;
                                }
                                emptyBuilding = warned;
                            }
                        }

                        if (!emptyBuilding) {
                            BuildTool terrainView = ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor();
                            if (terrainView.isZoning()) {
                                CityStartState current = ((GameMain) simcitydeluxe.game.main).state.cityStart;
                                if (current.model.countActiveBuildings() >= 300) {
                                    current.session.mode.pendingMode = 25;
                                    emptyBuilding = true;
                                    ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.pendingValue = 5;
                                }
                            }
                        }

                        if (!emptyBuilding) {
                            BuildTool terrainView = ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor();
                            if (terrainView.isRailing()) {
                                BuildingGrid grid = ((GameMain) simcitydeluxe.game.main).state.cityStart.model.grid;

                                int tileCount = 0;
                                for (int z = 0; z < 3; z++) {
                                    tileCount += grid.buildingLists[z].size;
                                }

                                if (tileCount >= 197) {
                                    ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.pendingMode = 26;
                                    emptyBuilding = true;
                                    ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.pendingValue = 5;
                                }
                            }
                        }

                        if (!emptyBuilding) {
                            if (this.handleTouchAction()) {
                                if (session.isWaiting()) {
                                    this.startSimulation();
                                }

                                this.pane.update();
                                state.dirty = true;
                            } else if (!state.hasChallenge() ||
                                    session.mode.currentMode.getType() != 15 &&
                                            state.playState.target.state != 1) {
                                if (!tutorial || !turnState.hasNoTarget()) {
                                    this.enterSelectMode();
                                }

                                if (tutorial && turnState.stage == 3) {
                                    turnState.finish();
                                }
                            }
                        }

                        ((GameMain) simcitydeluxe.game.main).idleTime = 0;
                    }
                    break;
                }
                case 6:
                    if (this.buildMenu.menu.isOpen()) {
                        this.exitBuildMode(true, false);
                    } else if (this.transitMenu.menu.isOpen()) {
                        this.exitDemolishMode(false, true);
                    } else if (session.isWaiting()) {
                        this.startSimulation();

                        state.session.mode.currentMode.stop();


                        this.cancelAction();
                    } else if (!this.cancelAction()
                            && this.sidePanel.active
                            && !tool1.periodEnded) {
                        this.enterDemolishMode();
                    }

                    ((GameMain) simcitydeluxe.game.main).idleTime = 0;
                    break;
                case 16: {
                    Game current = ((GameMain) simcitydeluxe.game.main).state.cityStart.session;

                    boolean selecting = 1 == ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor().mode;

                    if (selecting
                            && !current.placement.isTaskBlocking()
                            && !current.isWaiting()
                            && !isBusy()) {

                        current.tileMapper.importantCount = 0;

                        if (!this.buildMenu.menu.isOpen()
                                && !this.transitMenu.menu.isOpen()
                                && !this.tryOpenPopup((byte) 6)) {

                            setNormalSpeed();
                        }
                    }
                    break;
                }
                case 17:
                    if (!this.infoPanel.isLocked()
                            && !((GameMain) simcitydeluxe.game.main).state.cityStart.session.placement.isTaskBlocking()
                            && !isBusy()) {

                        this.skipHints = true;

                        this.cancelAction();
                        this.resetCursorMode();

                        ((GameMain) simcitydeluxe.game.main).state.commands.open(14);
                    }
                    break;
                case 21:
                case 22:
                case 23:
                    if (!paused && !state.isTutorial()) {
                        byte speed = (byte) (selected + 0 - 21);
                        tool1.speed = speed;

                        this.pane.panel.setMode(speed);
                    }
                    break;
                default:
                    consumed = false;
                    break;
            }

            this.updateCursor();

            return consumed || super.isBlocked(selected);
        }

        return true;
    }

    public final boolean isLocked(int selected) {
        ((GameMain) simcitydeluxe.game.main).state.cityStart.terrain.cursor.resetRepeat();

        boolean handled = ((GameMain) simcitydeluxe.game.main).state.cityStart
                .session.mode.isActive()
                || this.inputHandlers.keyReleased(selected);

        if (!handled) {
            handled = this.buildMenu.menu.handleKeyRelease(selected);
        }

        if (!handled) {
            handled = this.transitMenu.menu.handleKeyRelease(selected);
        }

        if (!handled) {
            handled = super.isLocked(selected);
        }

        if (((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor()
                .isMoving() &&
                (selected == 3 || selected == 4 ||
                selected == 1 || selected == 2)) {

            this.miniMap.sync();
        }

        this.updateCursor();

        return handled;
    }

    public final boolean handleInput(Element widget, int type, int value) {
        boolean repeated = type == -119;
        LayerList handlers = this.inputHandlers;
        for (int i = 0; i < handlers.count; i++) {
            handlers.items[i].onKey(value, repeated);
        }
        return super.handleInput(widget, type, value);
    }

    public final void onPause() {
        if (this.counter == 5) {
            boolean transitOpen = this.transitMenu.menu.phase == 5;
            boolean buildOpen = this.buildMenu.menu.phase == 5;
            BuildTool tool = ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor();
            Game session = ((GameMain) simcitydeluxe.game.main).state.cityStart.session;
            if (tool != null && session != null && (session.isActive() || transitOpen || buildOpen)) {
                if (transitOpen) {
                    this.transitMenu.menu.close(true, false);
                }
                if (buildOpen) {
                    this.buildMenu.menu.close(true, false);
                }
                if (!session.mode.isActive() && !session.clock.periodEnded) {
                    this.enterDemolishMode();
                }
            }
            SpriteAnimator ticker = ((GameMain) simcitydeluxe.game.main).state.sound;
            ticker.timeout = 1;
            ticker.reset();
        }
    }

    public final boolean canHandle(int widgetId) {
        return super.canHandle(widgetId);
    }

    public final void onKey(int keyCode) {
        if (keyCode == 1) {
            CityStartState state = ((GameMain) simcitydeluxe.game.main).state.cityStart;
            if (!state.isTutorial()
                    && !(state.hasGoals() && state.continuable)
                    && !this.skipHints) {
                ((GameMain) simcitydeluxe.game.main).state.sound.playTrack(2);
                ((GameMain) simcitydeluxe.game.main).state.sound.playTrack(1);
            }
        }
    }

    private static void setNormalSpeed() {
        ModeController modeInfo = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode;
        modeInfo.pendingMode = 1;
        modeInfo.pendingValue = 5;
    }

    private void setPosition(boolean animate, int x, int y) {
        boolean disableBuildMode = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.isDeactive();

        BuildTool buildTool = ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor();
        int sceneX = buildTool.getX();
        int sceneY = buildTool.getY();

        this.sidePanel.viewport.focus(sceneX, sceneY, 1, 1, true, false, disableBuildMode);

        buildTool = ((GameMain) simcitydeluxe.game.main).state.cityStart.terrain.cursor;
        buildTool.targetX = x;
        buildTool.targetY = y;
        buildTool.commit();

        this.updateView(animate, true, disableBuildMode);
    }

    private void updateButtons() {
        CityStartState state = ((GameMain) simcitydeluxe.game.main).state.cityStart;
        BuildTool tool = ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor();

        Tool global = Tool.getCurrent();
        boolean busy = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.placement.isTaskBlocking();

        boolean enableMap = !state.ui.buildMode
                && !state.ui.demolishMode
                && !state.isTutorial()
                && !busy
                && this.inputHandlers.count == 0
                && (global.getCount() == 0 || global.getCount() == -1
                || global.getType() == 21)
                && (tool.isFree() || tool.isMoving());

        this.miniMap.setEnabled(enableMap);

        boolean showInfo = !this.infoPanel.isLocked()
                && this.infoPanel.panel.enabled
                && !busy
                && !isBusy();

        this.infoPanel.panel.track.setVisible(showInfo);

        boolean showZoneOverlay = enableMap
                && this.miniMap.isCollapsed()
                && !isBusy();

        this.overlayButton.setVisible(showZoneOverlay);

        if (enableMap && this.miniMap.isCollapsed()) {
            if (this.bottomBar.box.parent == null) {
                this.bottomBar.show();
            }
            return;
        }
        this.bottomBar.hide();
    }

    private void updateCursor() {
        Game session = ((GameMain) simcitydeluxe.game.main).state.cityStart.session;
        if (session.mode.isActive()) {
            return;
        }

        BuildTool tool = ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor();

        int x = 430;

        boolean sidePanelActive = this.transitMenu.menu.isOpen();
        boolean buildActive = this.buildMenu.menu.isOpen();

        boolean selectable = true;

        if (this.infoWidget != null) {
            this.infoWidget.setVisible(false);
        }

        int automaton = 0;
        int y;

        select: {
            if (this.popup != null) {
                x = 424;
                y = 430;
            } else if (this.activeTool != null) {
                x = this.activeTool.getLeftLabel();
                y = this.activeTool.getRightLabel();
            } else if (this.pendingDialog != null) {
                x = 422;
                y = 425;
            } else if (!buildActive && !sidePanelActive) {
                if (6 == tool.mode) {
                    x = 428;
                    y = 432;
                } else if (tool.isZoning()) {
                    if (tool.canApply()) {
                        x = 428;
                    } else {
                        x = 430;
                    }

                    y = 432;
                } else if (tool.isInspecting()) {
                    x = 430;

                    CityBuilding building;
                    if (tool.hasTarget()
                            && (building = (CityBuilding) tool.target).isDamaged()
                            && !building.typeTable.kindMatches(building.type, (byte) 4)) {
                        x = 435;
                    }

                    y = 434;
                } else if (tool.isBridging()) {
                    if (tool.canApply()) {
                        x = 426;
                    } else {
                        x = 430;
                    }

                    y = 432;
                } else if (tool.isRailing()) {
                    if (TileMap.getCurrent().isRoadAt(tool.getX(), tool.getY())) {
                        x = 430;
                    } else {
                        x = 426;
                    }

                    y = 432;
                } else if (tool.isPlacing()) {
                    if (4 == tool.mode) {
                        x = 429;
                    } else if (!((GameMain) simcitydeluxe.game.main).state.cityStart.isTutorial()
                            || !((GameMain) simcitydeluxe.game.main).state.cityStart.model
                            .grid.selector.isStarted()
                            || isMapLargeEnough()) {
                        x = 427;
                    }
                    y = 433;
                } else {
                    y = 431;

                    if (!session.placement.isTaskBlocking()) {
                        x = 421;

                        SaveBuffer dialogItem = ((GameMain) simcitydeluxe.game.main).state.cityStart.loadQueue;
                        if (dialogItem.contains((byte) 2)) {
                            automaton = 1;
                        } else if (dialogItem.contains((byte) 4)) {
                            automaton = 2;
                        } else if (((GameMain) simcitydeluxe.game.main).state.cityStart.isTutorial()
                                && TurnState.getInstance().hasNoTarget()) {
                            automaton = 3;
                        }
                    }
                }
            } else {
                x = 422;
                y = 425;

                if (buildActive) {
                    if (this.buildMenu.menu.getOptionState(this.buildMenu.menu.current.selectedIndex,
                            this.buildMenu.menu.getSelection()) == 1) {
                        x = 430;
                        selectable = false;
                        break select;
                    }
                }

                if (sidePanelActive && !this.transitMenu.menu.canConfirm()) {
                    x = 430;
                    selectable = false;
                }
            }
        }

        this.hCursorFrame = setKeyLabel(this.spriteBank,
                this.leftPanel, this.hCursorFrame, x, 34);

        this.vCursorFrame = setKeyLabel(this.spriteBank,
                this.rightPanel, this.vCursorFrame, y, 35);

        this.updateZoneOverlay((byte) automaton);

        if (automaton != 1) {
            this.updateRouteOverlay((byte) automaton);
        }

        this.leftPanel.setEnabledState(selectable && x != 430);
        this.rightPanel.setEnabledState(y != 430);
    }

    private static int setKeyLabel(ObjectGraphReader res, ToggleController pointer, int idx, int mode, int z) {
        pointer.setIcon(z);

        if (idx != mode) {
            ShortString item = (ShortString) res.getObjectAt(mode);
            ((WrappedTextView) pointer.panel.childAt(1)).setText(item);
        }
        return mode;
    }

    private void startSimulation() {
        GameClock clock = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.clock;
        if (clock.speed == 0) {
            clock.speed = 1;
            this.pane.panel.setMode((byte) 1);
        }
    }

    private void updateView(boolean z, boolean refresh, boolean decorate) {
        BuildTool decorateTool = TileMap.getCurrent().cursor;

        MapView scrollBox = this.sidePanel.viewport;
        int sceneX = decorateTool.getX();
        int sceneY = decorateTool.getY();

        if (!decorateTool.isInspecting()) {
            BuildingRenderer marker = this.sidePanel.overlay;
            marker.blinkTimer = 0;
            marker.frame = 0;
        }

        int tileWidth = 1;
        int tileHeight = 1;
        if (!decorateTool.isPlacing()) {
            tileWidth = decorateTool.getWidth();
            tileHeight = decorateTool.getHeight();
        }

        scrollBox.focus(sceneX, sceneY, tileWidth, tileHeight, z, refresh, decorate);

        CityModel model = ((GameMain) simcitydeluxe.game.main).state.cityStart.model;
        boolean updated = false;

        RoadBuilder roads;
        if ((roads = model.roads).dragState.active) {
            DragState streets = roads.dragState;

            if (sceneX != streets.lastX || sceneY != streets.lastY) {
                if (sceneX == streets.prevX && sceneY == streets.prevY) {
                    // Stepping back onto the previous tile undoes the last road segment
                    streets.terrain.undo();

                    if (streets.canContinue
                            && !streets.terrain.isPlannedRoad(streets.lastX, streets.lastY)
                            && !TileCoord.isRoad(streets.terrain.getTile(streets.lastX, streets.lastY))) {
                        streets.budget.addCost(-10);
                    }

                    TileMap pathFinder = streets.terrain;
                    int depth = 0;
                    boolean valid;
                    while (true) {
                        if (depth >= pathFinder.historyCount()) {
                            valid = true;
                            break;
                        }
                        if ((pathFinder.tiles[pathFinder.stack.items[depth << 2]] & 0xff) == 16) {
                            valid = false;
                            break;
                        }
                        depth++;
                    }

                    streets.canContinue = valid;
                    if (streets.canContinue) {
                        streets.terrain.markValid(true);
                    }

                    int last = streets.terrain.historyCount();
                    if (last > 1) {
                        last -= 2;

                        int nextX = streets.terrain.stack.items[last << 2] % 252;
                        int nextY = streets.terrain.stack.items[last << 2] / 252;

                        while (last >= 0 && ((streets.terrain.getStateOf(last) & 1) != 1
                                || nextX == sceneX && nextY == sceneY)) {
                            if (--last < 0) {
                                nextX = -1;
                                nextY = -1;
                                continue;
                            }

                            nextX = streets.terrain.stack.items[last << 2] % 252;
                            nextY = streets.terrain.stack.items[last << 2] / 252;
                        }

                        streets.prevX = nextX;
                        streets.prevY = nextY;
                    } else {
                        streets.prevX = -1;
                        streets.prevY = -1;
                    }

                    streets.lastX = sceneX;
                    streets.lastY = sceneY;
                } else {
                    streets.dragTo(sceneX, sceneY);
                }
            }

            updated = true;
            this.sidePanel.invalidate();
        }
        BuildingGrid buildingGrid;
        if ((buildingGrid = model.grid).selector.isStarted()) {
            buildingGrid.selector.moveTo(sceneX, sceneY);
            updated = true;
        }
        WorldUtils zoneScorer;
        if ((zoneScorer = model.toolbox).tool.isStarted()) {
            zoneScorer.tool.moveTo(sceneX, sceneY);
            updated = true;
        }
        if (updated) {
            this.pane.update();
        }
    }

    private void addInputHandler(ScreenState inputHandler) {
        this.inputHandlers.items[this.inputHandlers.count++] = inputHandler;

        this.updateButtons();
    }

    private void removeInputHandler(ScreenState handler, boolean b) {
        LayerList inputHandlers = this.inputHandlers;
        for (int i = 0; i < inputHandlers.count; i++) {
            if (handler == inputHandlers.items[i]) {
                inputHandlers.count--;
                inputHandlers.items[i] = inputHandlers.items[inputHandlers.count];
                inputHandlers.items[inputHandlers.count] = null;
            }
        }

        if (b) {
            this.updateButtons();
        }
    }

    private static boolean isBusy() {
        return ((GameMain) simcitydeluxe.game.main).state.cityStart.isTutorial()
                || DemandTracker.getInstance().hasTip();
    }

    private void dismissPopup(boolean a) {
        if (this.popup != null) {
            this.popup.close();
            this.removeInputHandler(this.popup, a);
            this.popup = null;
        }
    }

    private void dismissDialog(boolean i0, boolean b) {
        if (this.pendingDialog != null) {
            this.pendingDialog.close();
            this.removeInputHandler(this.pendingDialog, !b);

            this.pendingDialog = null;

            if (i0
                    && Tool.getCurrent().getDefaultType() == 0
                    || !i0 && !b && Tool.getCurrent().getType() == 21
                    || !i0 && !b && Tool.getCurrent().getType() == 23) {

                refreshInfo();
            }
        }
    }

    private void enterSelectMode() {
        CityStartState state = ((GameMain) simcitydeluxe.game.main).state.cityStart;

        this.infoPanel.setState(true, false);
        this.hideInfo();

        this.buildMenu.menu.open(false);

        state.ui.buildMode = true;

        this.updateButtons();

        state.terrain.cursor.mode = 0;
    }

    private void exitBuildMode(boolean refresh, boolean clicked) {
        ((GameMain) simcitydeluxe.game.main).state.cityStart.ui.buildMode = false;

        this.buildMenu.menu.close(clicked, refresh);

        this.refreshInfo();
    }

    private void enterDemolishMode() {
        CityStartState state = ((GameMain) simcitydeluxe.game.main).state.cityStart;

        this.infoPanel.setState(true, false);
        this.hideInfo();

        this.transitMenu.menu.open(false);

        state.ui.demolishMode = true;

        this.updateButtons();

        state.terrain.cursor.mode = 0;

        if (this.popup == null) {
            this.autoSelectTool();
        }
    }

    private void exitDemolishMode(boolean a, boolean b) {
        ((GameMain) simcitydeluxe.game.main).state.cityStart.ui.demolishMode = false;

        this.transitMenu.menu.close(a, b);

        this.refreshInfo();
    }

    private void refreshInfo() {
        if (!((GameMain) simcitydeluxe.game.main).state.cityStart.isTutorial()) {
            HudController viewState = this.infoPanel;
            if (!viewState.panel.barSprite.isVisible()) {
                viewState.panel.barSprite.setVisible(true);

                viewState.game.layoutMinimap();
            }

            this.updateButtons();
        }
    }

    private void hideInfo() {
        HudController viewState = this.infoPanel;
        if (viewState.panel.barSprite.isVisible()) {
            viewState.panel.barSprite.setVisible(false);

            viewState.game.layoutMinimap();
        }
    }

    private void applyZone(int i0, int i1) {
        CityStartState state = ((GameMain) simcitydeluxe.game.main).state.cityStart;

        TerrainData zones = state.zones;

        byte baseType = zones.getType((byte) i0 - 1 + 4, i1);

        state.ui.zoneTypes[0] = baseType;

        int cost = zones.readValue(baseType, 2, false, false);
        ((GameMain) simcitydeluxe.game.main).state.cityStart.session.budget.addCost(cost);

        this.pane.update();

        BuildTool tool = state.terrain.cursor;
        tool.target = null;
        tool.mode = 8;
        tool.applyMode();
    }

    private boolean handleTouchAction() {
        CityStartState cityStart = ((GameMain) simcitydeluxe.game.main).state.cityStart;

        CityModel model = ((GameMain) simcitydeluxe.game.main).state.cityStart.model;

        WorldUtils zoneScorer = model.toolbox;
        BuildingGrid buildingGrid = model.grid;
        RoadBuilder roadTool = model.roads;

        BuildTool terrain = ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor();
        int x = terrain.getX();
        int y = terrain.getY();

        if (terrain.isZoning()) {
            byte zoneType = (byte) cityStart.ui.zoneTypes[0];

            if (cityStart.canBuild(x, y, cityStart.zones.getSize(zoneType))) {

                Budget budget = cityStart.session.budget;
                int amount = budget.funds - budget.pendingCost;
                budget.pendingCost = 0;
                budget.setBalance(amount);

                boolean isActionDone = true;

                if (((GameMain) simcitydeluxe.game.main).state.cityStart.session.isWaiting()) {
                    cityStart.session.mode.currentMode.stop();
                    isActionDone = false;
                }

                boolean tutorialMode = cityStart.isTutorial();
                if (tutorialMode) {
                    isActionDone = false;
                }

                cityStart.build(zoneType, x, y, isActionDone);

                if (tutorialMode) {
                    TurnState ts = TurnState.getInstance();

                    byte placedType = (byte) ((GameMain) simcitydeluxe.game.main).state.cityStart.ui.zoneTypes[0];
                    if ((ts.stage == 11 && placedType == 92)
                            || (ts.stage == 13 && placedType == 88)) {

                        ts.finish();
                    }
                }

                this.resetCursorMode();
            }
            return true;
        } else if (zoneScorer.tool.isStarted()) {
            zoneScorer.tool.reset();

            this.resetCursorMode();
            showMessage(4);

            return true;
        } else if (terrain.isConnecting()) {
            zoneScorer.tool.start(x, y);
            cityStart.markChanged();

            return true;
        } else if (terrain.isInspecting()) {
            CityBuilding building;
            if (terrain.hasTarget()
                    && (building = (CityBuilding) model.map.findEntityAt(x, y)).isDamaged()
                    && !building.typeTable.kindMatches(building.type, (byte) 4)) {

                ((GameMain) simcitydeluxe.game.main).state.cityStart.session.placement.start((byte) 0,
                        (CityBuilding) model.map.findEntityAt(x, y), true);
            }

            return true;
        } else if (terrain.isRailing()) {
            byte adjacentMask = cityStart.ui.paintKind;
            byte tileYMask = cityStart.ui.paintSize;

            FundsAdjuster rail = buildingGrid.selector;
            rail.start(x, y);

            rail.kind = adjacentMask;
            rail.level = tileYMask;

            TileMap pathFinder = rail.path;
            pathFinder.recording = true;

            int id = pathFinder.paintZone(adjacentMask * 3 + tileYMask,
                    x,
                    y,
                    1, 1);

            int tileSpeedMask;
            switch (rail.level) {
                case 0:
                    tileSpeedMask = 10;
                    break;
                case 1:
                    tileSpeedMask = 20;
                    break;
                case 2:
                    tileSpeedMask = 40;
                    break;
                default:
                    tileSpeedMask = 0;
                    break;
            }

            ((GameMain) simcitydeluxe.game.main).state.cityStart.session.budget.addCost(id * tileSpeedMask);

            cityStart.markChanged();

            return true;
        } else if (buildingGrid.selector.isStarted()) {
            if (cityStart.isTutorial()) {
                if (!isMapLargeEnough()) {
                    return true;
                }
                Building building;
                TurnState turn;
                if ((building = buildingGrid.commit()) != null && !building.isFullyOccupied()
                        && ((turn = TurnState.getInstance()).stage == 6 || turn.stage == 22 || turn.stage == 9)) {
                    turn.finish();
                }
            } else {
                buildingGrid.commit();
            }

            this.resetCursorMode();

            return true;
        } else if (terrain.isBridging()) {
            if (roadTool.canPlaceRoad(x, y)) {
                DragState builder = roadTool.dragState;
                builder.active = true;
                builder.canContinue = true;
                builder.terrain.recording = true;
                builder.dragTo(x, y);

                cityStart.markChanged();
            }

            return true;
        } else if (roadTool.dragState.active) {
            boolean addBridge = roadTool.dragState.canContinue;
            if (addBridge) {
                DragState tileX = roadTool.dragState;
                tileX.active = false;
                tileX.canContinue = true;

                tileX.lastX = -1;
                tileX.lastY = -1;
                tileX.prevX = -1;
                tileX.prevY = -1;

                TileMap pathFinder = tileX.terrain;

                int id = 0;
                boolean onLand = false;
                boolean onWater = false;
                boolean overLand = false;
                boolean overWater = false;

                // Turn every planned tile of the path into a finished road tile
                for (int i = 0; i < pathFinder.historyCount(); i++) {
                    int tileIndex = pathFinder.stack.items[i << 2];
                    if ((pathFinder.tiles[tileIndex] & 0xff00) != 0xa600) {
                        if ((pathFinder.getSavedTile(i) & 0xff00) != 0xa600) {
                            id++;
                        }

                        pathFinder.tiles[tileIndex] = (short) (0xa600
                                | pathFinder.tiles[tileIndex] & 0xff);

                        pathFinder.flags.setBit(tileIndex, false);

                        int tx = tileIndex % 252;
                        int ty = tileIndex / 252;

                        ((GameMain) simcitydeluxe.game.main).state.cityStart.model.clearArea(tx, ty, 1);
                        pathFinder.setRoad(tx, ty, true);

                        if (tx == 84) {
                            onLand = true;
                        } else if (tx == 167) {
                            onWater = true;
                        }

                        if (ty == 42) {
                            overLand = true;
                        } else if (ty == 125) {
                            overWater = true;
                        }

                        CityModel current = ((GameMain) simcitydeluxe.game.main).state.cityStart.model;
                        if (current.map.hasEntityAt(tx, ty)) {
                            current.map.removeEntityAt(tx, ty);
                        }
                    }
                }

                pathFinder.recording = false;
                pathFinder.stack.size = 0;

                if (onLand
                        && onWater
                        || overLand
                        && overWater) {

                    SharedHolder.getInstance().achievements.unlock(15);
                }

                tileX.budget.addAmount(id, (byte) 4);

                Budget budget = tileX.budget;
                int amount = budget.funds - budget.pendingCost;
                budget.pendingCost = 0;
                budget.setBalance(amount);

                roadTool.rebuildCornerMarkers();
            } else {
                roadTool.dragState.reset();
            }

            if (addBridge) {
                TurnState turn;
                if (cityStart.isTutorial()
                        && (turn = TurnState.getInstance()).stage == 17) {

                    boolean fullyDecayed = true;

                    CityModel current = ((GameMain) simcitydeluxe.game.main).state.cityStart.model;
                    current.grid.tick();

                    GameAccess.getInstance().setVisible(true);
                    current.onPeriodEnd();
                    GameAccess.getInstance().setVisible(false);

                    int i = 0;
                    boolean zoneDone;
                    for (; i < 3 && fullyDecayed; fullyDecayed &= zoneDone, i++) {
                        NodeIterator decaySystem =
                                ((GameMain) simcitydeluxe.game.main).state.cityStart.cityView.grid.buildingCursors[(byte) i];
                        decaySystem.current = null;
                        decaySystem.next = decaySystem.list.head;

                        if (decaySystem.hasNext()) {
                            zoneDone = ((Building) decaySystem.next()).isFullySupplied();
                        } else {
                            zoneDone = true;
                        }
                    }

                    if (fullyDecayed) {
                        ObjectList citySegment = CityManager.getInstance().allBuildings;
                        for (int j = 0; j < citySegment.size; j++) {
                            fullyDecayed &= !((CityBuilding) citySegment.get(j)).hasDeficientBranch();
                        }
                    }

                    if (fullyDecayed) {
                        turn.goTo(19);
                    } else {
                        turn.goTo(18);
                    }
                }

                this.sidePanel.invalidate();
            }

            this.resetCursorMode();

            return true;
        }
        return false;
    }

    private boolean cancelAction() {
        CityStartState cityStart = ((GameMain) simcitydeluxe.game.main).state.cityStart;

        boolean cancelled = false;

        CityModel model = ((GameMain) simcitydeluxe.game.main).state.cityStart.model;

        BuildingGrid buildingGrid = model.grid;
        RoadBuilder roadGrid = model.roads;
        WorldUtils zoneScorer = model.toolbox;

        BuildTool tool = ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor();
        if (tool.isDragging() || tool.isConnecting()
                || tool.isInspecting() || tool.isPlacing()) {

            if (buildingGrid.selector.isStarted()) {
                BuildTool modeTool2 = cityStart.terrain.cursor;
                modeTool2.target = null;
                modeTool2.mode = 10;
                modeTool2.applyMode();
            } else if (roadGrid.dragState.active) {
                BuildTool modeTool2 = cityStart.terrain.cursor;
                modeTool2.target = null;
                modeTool2.mode = 9;
                modeTool2.applyMode();
            } else if (zoneScorer.tool.isStarted()) {
                BuildTool modeTool2 = cityStart.terrain.cursor;
                modeTool2.target = null;
                modeTool2.mode = 6;
                modeTool2.applyMode();
            } else {
                this.resetCursorMode();
            }

            this.updateMapLayer();

            this.sidePanel.setInteractive(false);
            this.sidePanel.invalidate();

            cancelled = true;

            cityStart.session.budget.pendingCost = 0;
        }

        if (buildingGrid.selector.isStarted()) {
            FundsAdjuster rail = buildingGrid.selector;
            rail.path.clearHistory();

            ((GameMain) simcitydeluxe.game.main).state.cityStart
                    .session.budget.pendingCost = 0;

            rail.clear();

            cancelled = true;
        }
        if (roadGrid.dragState.active) {
            roadGrid.dragState.reset();
            cancelled = true;
        }
        if (zoneScorer.tool.isStarted()) {
            zoneScorer.tool.clear();
            cancelled = true;
        }

        this.pane.update();

        return cancelled;
    }

    private void resetCursorMode() {
        BuildTool modeTool = ((GameMain) simcitydeluxe.game.main)
                .state.cityStart.terrain.cursor;

        modeTool.mode = 1;
        modeTool.commit();

        this.updateMapLayer();

        this.updateButtons();
    }

    private void updateMapLayer() {
        BuildTool tool = ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor();
        byte index = 0;
        if (tool.isConnecting()) {
            index = 1;
        } else if (tool.isInspecting()) {
            index = 2;
        } else if (tool.isBridging() || 5 == tool.mode) {
            index = 6;
        } else if (tool.isPainting()) {
            index = (byte) (3 + ((GameMain) simcitydeluxe.game.main).state.cityStart.ui.paintKind);
        }

        CityScreen screen = this.sidePanel;
        SpriteSheet cursorImage = screen.sprites[index];
        screen.overlay.sprites = cursorImage;
    }

    private boolean tryOpenPopup(byte mode) {
        DemandTracker tracker = DemandTracker.getInstance();

        boolean state = false;
        if (tracker.canShow(mode)) {
            if (mode != 0 && 1 != mode) {
                this.hideInfo();
            } else {
                this.refreshInfo();
            }

            tracker.page = 1;
            tracker.shown = mode;
            tracker.seen[mode] = true;

            this.popup = new CityScreen3(this);
            this.addInputHandler(this.popup);

            state = true;

            ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.pendingValue = 5;
        }
        return state;
    }

    private void autoSelectTool() {
        byte rTabIndex = this.transitMenu.menu.getCategory();

        if (rTabIndex == 2) {
            int subIndex = this.transitMenu.menu.getSelection();

            if (subIndex == 0) {
                this.tryOpenPopup((byte) 2);
                return;
            }
            if (subIndex == 1) {
                this.tryOpenPopup((byte) 7);
                return;
            }
        } else if (rTabIndex == 4) {
            this.tryOpenPopup((byte) 3);
        }
    }

    private static boolean isMapLargeEnough() {
        BuildingGrid grid = ((GameMain) simcitydeluxe.game.main).state.cityStart.model.grid;

        return grid.selector.getSpanX() >= 3 && grid.selector.getSpanY() >= 3;
    }

    private static Building findBuilding(byte z) {
        NodeIterator zone = ((GameMain) simcitydeluxe.game.main).state.cityStart.cityView.grid.buildingCursors[z];
        zone.current = null;
        zone.next = zone.list.head;

        return zone.hasNext() ? (Building) zone.next() : null;
    }

    private void updateZoneOverlay(byte type) {
        if (this.infoWidget != null) {
            if (type == 0) {
                this.infoWidget.setVisible(false);
                return;
            }

            int resId;

            if (type == 1) {
                resId = 18;
            } else if (type == 3) {
                resId = 17;
            } else {
                resId = 19;
            }

            SpriteSheet image = (SpriteSheet) this.script.getObjectAt(resId);
            FrameSprite sprite = this.infoWidget;
            sprite.tiles = image;
            sprite.setIndex(sprite.currentIndex);

            this.infoWidget.setVisible(true);

            // Place the badge just right of the left soft key text
            short x = (short) (((WrappedTextView) this.leftPanel.panel.childAt(1)).lineWidths[0] + 8);
            this.infoWidget.setPosition(x, this.infoWidget.y);
        }
    }

    private void updateRouteOverlay(byte type) {
        if (this.infoWidget != null && this.leftScroller != null) {
            if (type == 0 || type == 3) {
                this.leftScroller.total = 0;
                this.leftScroller.paused = true;

                this.leftScroller.stop();
                return;
            }
            if (this.leftScroller.isStopped()) {
                PositionedObject animation = (PositionedObject) this.script.getObjectAt(20);

                this.leftScroller.addChild(animation);
                this.leftScroller.paused = false;
            }
        }
    }

    private static void showMessage(int i0) {
        if (((GameMain) simcitydeluxe.game.main).state.sound.enabled) {
            SpriteAnimator ticker = ((GameMain) simcitydeluxe.game.main).state.sound;
            ticker.playTrack(i0);
            ticker.timeout = 3500;
        }
    }
}
