/**
 * Runs the main city play screen: it pulls widgets out of resource banks, attaches them to the
 * scene, drives the simulation clock each frame and routes keys and commands to overlays, menus,
 * the info bar, the minimap and the build cursor. The order is loadResources, which fills fields
 * from banks; activate, which parents and registers those pieces; onFrame, once per frame; and
 * release, which undoes activate. onFrame first dispatches any queued pendingEvent, then lets the
 * inputHandlers stack take the frame, then builds mode menus, dialogs and popups, advances the
 * clock, applies a queued mode change and starts camera moves for placement tasks. Keys go through
 * the handler stack, then the two menus, then the info bar tabs and minimap, and last the cursor
 * and tool actions in onKeyPressed. State is shared through the handler stack, the popup, modeMenu
 * and pendingDialog references, and the buildMode and gameMenuMode flags in the city start UI
 * state, which activate reads to reopen a menu.
 */
public final class GameScreen extends ScreenBase {

    /**
     * City map view. The constructor creates it, createView returns it, and release detaches it.
     */
    public CityScreen cityView;
    /**
     * Gets the start cursor at construction. updateButtons enables or disables it each time
     * overlays, menus or the cursor change.
     */
    public MiniMap miniMap;

    /**
     * Build menu wrapper. Its menu's phase, open state and selected cell drive the soft key labels
     * and the confirm command 1.
     */
    private ViewController buildMenu = new ViewController(this);
    private ModelView gameMenu = new ModelView(this);

    private HudController infoPanel = new HudController(this);

    /**
     * Set as the achievements listener and as a clock listener in activate. Its box is created in
     * init and shown only while the map is enabled and the minimap is collapsed.
     */
    private MessageQueue achievementQueue = new MessageQueue(this);

    /**
     * Menu built in onFrame for the paused session's mode type. Events 2 and 3 and release stop it
     * and drop it from the handler stack.
     */
    private AbstractMenuScreen modeMenu;

    /**
     * Popup screen opened by tryOpenPopup, by the start state or by activate. While set, it takes
     * priority over every other soft key label choice.
     */
    private CityScreen3 popup;

    /**
     * Stack of overlay screens, kept as an items array plus a count. Any nonzero count disables
     * the minimap, and an update that returns true ends onFrame early.
     */
    private LayerList inputHandlers = new LayerList();

    /**
     * Scenario dialog created in onFrame when the session reports options. Commands 3, 4 and 5
     * close it through dismissDialog.
     */
    private ScenarioScreen pendingDialog;

    // Label ids currently shown on the two soft keys
    private int leftKeyLabel = -1;
    /**
     * activate resets both to -1, so the next updateSoftKeys rewrites both texts, because
     * setKeyLabel only changes the text when the stored id differs.
     */
    private int rightKeyLabel = -1;

    /**
     * Small badge beside the left soft key. updateKeyBadge picks its sprite sheet by badge type
     * and animateKeyBadge drives its animation group.
     */
    private FrameSprite keyBadge;
    /**
     * Timeline group added to the main timeline in activate with total 0 and paused. An animation
     * is only attached to it when it is found stopped.
     */
    private ChildGroup badgeAnimation = new ChildGroup();
    /**
     * Shown in onFrame whenever the session's important count is above zero. Its animation group
     * is started and stopped alongside it.
     */
    private FrameSprite newsMarker;
    private ChildGroup newsAnimation = new ChildGroup();

    /**
     * Edge detector for placement tasks. It is true while a task runs, so onFrame starts the
     * camera move only on the first frame and restores the top bar icons once on the frame the
     * task ends.
     */
    private boolean sequenceActive;

    /**
     * Set when key 17 opens command 14 and cleared in activate. While true, signal plays no
     * tracks.
     */
    private boolean skipHints;

    /**
     * Object graph of the text bank. Its bank entry is released straight after loading, but the
     * graph is kept for setKeyLabel lookups.
     */
    private ObjectGraphReader strings;

    /**
     * Node whose height layoutMapFrame fits between its top and the info bar.
     */
    private SceneNode mapFrame;
    /**
     * Shown by updateButtons only while the map is enabled, the minimap is collapsed and isBusy is
     * false.
     */
    private SceneNode overlayButton;

    public GameScreen() {
        super(38, 1277991);
        // ORs 4 into the inherited pendingEvent. onFrame turns any pendingEvent other than 15 into
        // an onEvent call before doing anything else that frame.
        this.pendingEvent |= 4;

        this.cityView = new CityScreen(this);
        // The minimap is built around the same cursor object that the city start state hands out,
        // so cursor moves made here are visible to it.
        this.miniMap = new MiniMap(this, ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor());
    }

    /**
     * Attaches bank entries to each sub-panel before super.init runs, and creates the achievement
     * box afterwards. loadResources later reads objects out of these same entries, and isReady
     * waits until they are loaded.
     */
    public final void init() {
        Element main = simcitydeluxe.game.main;

        this.cityView.reset();
        // Sizes the city view to the full bounds of the main element.
        this.cityView.setRect(StatsTracker.makeShortQuad(main.x, main.y, main.width, main.height));

        this.cityView.handler = this;
        this.buildMenu.menu.archive = ImageCache.getEntry(1277991);
        this.buildMenu.menu.view.setArchive(this.buildMenu.menu.archive);
        this.gameMenu.menu.archive = ImageCache.getEntry(1277991);
        this.gameMenu.menu.view.setArchive(this.gameMenu.menu.archive);
        OptionsPanel infoBar = this.infoPanel.panel;
        infoBar.context = ImageCache.getEntry(1277991);
        infoBar.tooltip = new LayoutHolder();
        // The info bar always has 11 views. Every loop over them in loadResources, activate and
        // release uses that same count.
        for (int i = 0; i < 11; i++) {
            infoBar.views[i].onEnter();
        }

        MiniMap miniMapView = this.miniMap;
        // Switches the minimap to its default panel before that panel gets a scroller and a bank
        // entry.
        miniMapView.panel = miniMapView.defaultPanel;
        SlidePanel miniMapPanel = miniMapView.panel;
        miniMapPanel.scroller = new IconLabel();
        miniMapPanel.resources = ImageCache.getEntry(1703988);

        super.init();

        // The achievement box is created only after super.init. isReady checks that it exists and
        // that its bank is loaded.
        this.achievementQueue.box = new StepPanel();
        this.achievementQueue.box.bank = ImageCache.getEntry(1769526);
    }

    /**
     * Returns true only when every bank attached in init has loaded, the city start is at stage 5
     * with building types ready, a scenario's play state is ready, and both terrain and session
     * exist. The checks are ordered so each null test comes before the member it guards is used.
     */
    public final boolean isReady() {
        if (!super.isReady()) {
            return false;
        }

        // Null test first, because every later check dereferences cityView or other parts of the
        // city start state.
        if (this.cityView == null) {
            return false;
        }
        if (!this.cityView.isReady()) {
            return false;
        }
        if (!this.buildMenu.menu.isReady()) {
            return false;
        }
        if (!this.gameMenu.menu.isReady()) {
            return false;
        }

        boolean infoBarReady = this.infoPanel.panel != null
              && this.infoPanel.panel.context != null
              && this.infoPanel.panel.context.isLoaded();
        if (!infoBarReady) {
            return false;
        }

        boolean achievementBoxReady = this.achievementQueue.box != null
              && this.achievementQueue.box.bank != null
              && this.achievementQueue.box.bank.isLoaded();
        if (!achievementBoxReady) {
            return false;
        }

        CityStartState cityStart = ((GameMain) simcitydeluxe.game.main).state.cityStart;
        boolean cityReady = 5 == cityStart.stage
              && cityStart.buildingTypes != null
              && cityStart.buildingTypes.isReady();
        // Scenarios need their play state ready as well. Other start kinds skip this check.
        if (cityStart.isScenario()) {
            cityReady = cityReady
                    && cityStart.playState != null
                    && cityStart.playState.isReady();
        }

        return cityReady
                && cityStart.terrain != null
                && cityStart.session != null;
    }

    /**
     * Pulls typed objects out of the bank graphs by slot index and stores them in the panels.
     * activate and the per-frame code assume every field set here is non-null.
     */
    public final void loadResources() {
        super.loadResources();

        // Only the graph is kept from this entry. The cache entry itself is released at once.
        ChannelState bank = ImageCache.getEntry(-2144763841);
        this.strings = bank.source;
        ImageCache.release(bank);

        this.cityView.loadResources();

        StepController2 menu = this.buildMenu.menu;
        ObjectGraphReader menuGraph = menu.archive.source;
        // Slot 34 holds the category carousel and slots 63 to 71 hold the item lists for
        // categories 0 to 8, one list per category.
        menu.categories = (CarouselMenu) menuGraph.getObjectAt(34);
        for (int i = 0; i < 9; i++) {
            menu.itemLists[i] = (CarouselMenu) menuGraph.getObjectAt(i + 63);
        }
        menu.view.loadImages();

        this.gameMenu.menu.loadButtons();

        OptionsPanel infoBar = this.infoPanel.panel;
        ObjectGraphReader barGraph = infoBar.context.source;
        // The tooltip exists only when init created it, so its image is fetched only then, from a
        // separately acquired and released bank entry.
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
        // Three parallel arrays are filled per index: groups from slots 267-269, knobs from
        // 271-273 and markers from 274-276.
        for (int i = 0; i < 3; i++) {
            infoBar.groups[i] = (SceneNode) barGraph.getObjectAt(i + 267);
            infoBar.knobs[i] = (FrameSprite) barGraph.getObjectAt(i + 271);
            infoBar.markers[i] = (FrameSprite) barGraph.getObjectAt(i + 274);
        }
        infoBar.populationText = (WrappedTextView) barGraph.getObjectAt(292);
        infoBar.rateText = (WrappedTextView) barGraph.getObjectAt(298);
        infoBar.tierIcon = (FrameSprite) barGraph.getObjectAt(290);
        infoBar.populationTrend = (FrameSprite) barGraph.getObjectAt(291);
        for (int i = 0; i < 3; i++) {
            infoBar.rows[i] = (FrameSprite) barGraph.getObjectAt(i + 294);
        }
        // A single sprite sheet backs all three label widgets.
        SpriteSheet labelStrip = (SpriteSheet) barGraph.getObjectAt(315);
        for (int i = 0; i < 3; i++) {
            infoBar.labels[i] = new ImageWidget(labelStrip);
        }
        // Both branches compute slot i + 299. For example, i = 2 gives 301 and i = 5 gives 5 + 303
        // - 4 = 304, so trends 0 to 7 read the consecutive slots 299 to 306.
        for (int i = 0; i < 8; i++) {
            if (i < 4) {
                infoBar.trends[i] = (FrameSprite) barGraph.getObjectAt(i + 299);
            } else {
                infoBar.trends[i] = (FrameSprite) barGraph.getObjectAt(i + 303 - 4);
            }
        }
        infoBar.track = (SceneNode) barGraph.getObjectAt(270);
        // Tutorials hide the track node from the start. updateButtons later sets its visibility
        // each time it runs.
        if (((GameMain) simcitydeluxe.game.main).state.cityStart.isTutorial()) {
            infoBar.track.setVisible(false);
        }
        infoBar.barSprite = (SceneNode) barGraph.getObjectAt(264);

        this.miniMap.panel.loadViews();

        this.overlayButton = (SceneNode) this.script.getObjectAt(307);

        DemandTracker tracker = DemandTracker.getInstance();

        ChannelState frameBank = ImageCache.getEntry(1277991);
        ObjectGraphReader frames = frameBank.source;
        // The tracker's 8 sizes come from slots 205-212. Its offsets start at 213 and each later
        // one is the previous offset plus that entry's size plus 1; for example, sizes 3 and 2
        // give offsets 213, 217 and 220.
        int i = 205;
        int i2 = 213;
        for (int j = 0; j < 8; j++) {
            tracker.sizes[j] = (Integer) frames.getObjectAt(i);
            i++;
            tracker.offsets[j] = i2;
            i2 += tracker.sizes[j] + 1;
        }
        ImageCache.release(frameBank);

        this.keyBadge = (FrameSprite) this.script.getObjectAt(16);
        this.newsMarker = (FrameSprite) this.script.getObjectAt(21);
        this.mapFrame = (SceneNode) this.script.getObjectAt(3);

        StepPanel stepPanel = this.achievementQueue.box;
        ObjectGraphReader stepGraph = stepPanel.bank.source;
        stepPanel.background = (SceneNode) stepGraph.getObjectAt(0);
        stepPanel.animation = (PositionedObject) stepGraph.getObjectAt(1);
        // The step label sprite sheet comes from a separate bank entry, which is released once the
        // widget holds the sheet.
        ChannelState labelBank = ImageCache.getEntry(98307);
        SpriteSheet stepStrip = (SpriteSheet) labelBank.source.getObjectAt(4);
        stepPanel.label = new ImageWidget(stepStrip);
        ImageCache.release(labelBank);
    }

    /**
     * Parents the loaded widgets into the scene, registers clock and achievement listeners, resets
     * cached HUD values, restores any menu mode saved in the UI state and then refreshes the
     * buttons and soft keys. release undoes each registration made here.
     */
    public final void activate() {
        super.activate();
        ((GameMain) simcitydeluxe.game.main).state.cityStart.session.clock.listeners.add(this.topBar.listener);

        // The view's parent is the root node's first child. invalidate follows update so the first
        // draw uses fresh content.
        CityScreen screen = this.cityView;
        CityStartState state = ((GameMain) simcitydeluxe.game.main).state.cityStart;
        screen.update();
        screen.setParent((SceneNode) this.rootNode.childAt(0));
        screen.invalidate();

        // The minimap is enabled here unconditionally. The updateButtons call near the end can
        // disable it again.
        this.miniMap.setEnabled(true);
        this.miniMap.open();

        Element ticker = ((GameMain) simcitydeluxe.game.main).state.ticker;
        ticker.setParent(this.rootNode);
        ticker.setVisible(true);

        this.buildMenu.menu.initialize();
        this.gameMenu.menu.initialize();

        boolean interactive = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.isInteractive();

        HudController hud = this.infoPanel;
        // Meter bindings are created only for empty slots, so they are kept from one activation to
        // the next.
        for (int i = 0; i < 11; i++) {
            if (hud.meters[i] == null) {
                hud.meters[i] = new ViewBinding(hud.panel.views[i]);
            }
        }
        ((GameMain) simcitydeluxe.game.main).state.cityStart.session.clock.listeners.add(hud.listener);
        ((GameMain) simcitydeluxe.game.main).state.cityStart.session.hud = hud;
        // Three loops together set lastValues 0 through 12 to -1, so no value cached by an earlier
        // activation carries over. The order of the loops has no effect.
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
        // Same reset for the bar's single cached value.
        infoBar.lastValue = -1;
        // The tooltip is parented under the node in slot 266 at (0, 0), and both it and its label
        // get a fixed 240 by 133 size.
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

        // The three labels sit in group 0 at x 116 with y 4, 31 and 58, which are 27 pixels apart,
        // each 110 by 24.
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

        // Views 0-2 are sliders placed in group 0. Views 3-6 are gauges attached to group 1 and
        // views 7-10 gauges attached to group 2. With i below 11 the default case never runs.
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
                // Slider icons are 28 by 86 at x = 14 + 30i, that is 14, 44 and 74, and each
                // slider starts at value 127.
                item.icon.setPosition((short) (14 + i * 30), (short) 0);
                item.icon.invalidate();
                item.setValue(127);
            }
        }

        // The tab saved in the view state is applied, and refreshTabs runs here only when it
        // changes the selection.
        int tab = ((GameMain) simcitydeluxe.game.main).state.viewState.tab;
        if (tab != infoBar.selectedIndex) {
            infoBar.selectedIndex = tab;
            infoBar.refreshTabs();
        }
        // The bar is set expanded and then collapsed, so it always ends collapsed after passing
        // through the expanded state.
        infoBar.setCollapsed(false);
        infoBar.setCollapsed(true);
        // The status bar shows only when the session is interactive. layoutMapFrame reads this
        // visibility to size the map frame.
        infoBar.barSprite.setVisible(interactive);

        Element rightArrow = infoBar.populationTrend;
        // The trend arrow shows only when classifyValue(0) gives something other than -1.
        rightArrow.setVisible(CityManager.getInstance().classifyValue((byte) 0) != -1);

        infoBar.refreshTabs();
        hud.setState(true, true);
        hud.panel.setPosition(0);
        hud.game.layoutMapFrame();
        hud.refreshStats();

        // Marks the city start dirty, so the next onFrame that sees isDirty runs both menus' frame
        // updates once.
        state.dirty = true;
        // A saved build mode is restored before a saved game menu, so at most one of them reopens,
        // and only in interactive sessions.
        if (interactive) {
            if (state.ui.buildMode) {
                this.enterBuildMode();
            } else if (state.ui.gameMenuMode) {
                this.enterGameMenu();
            }
        }

        this.leftKeyLabel = -1;
        this.rightKeyLabel = -1;

        // Both animation groups start paused with total 0. Content is only attached later by
        // animateKeyBadge or by the news logic in onFrame.
        simcitydeluxe.game.main.timeline.addChild(this.badgeAnimation);
        this.badgeAnimation.total = 0;
        this.badgeAnimation.paused = true;
        simcitydeluxe.game.main.timeline.addChild(this.newsAnimation);
        this.newsAnimation.total = 0;
        this.newsAnimation.paused = true;

        this.updateCursorImage();

        SharedHolder.getInstance().achievements.listener = this.achievementQueue;
        MessageQueue queue = this.achievementQueue;
        ((GameMain) simcitydeluxe.game.main).state.cityStart.session.clock.listeners.add(queue);

        StepPanel stepPanel = queue.box;
        Element background = stepPanel.background;
        // The step panel takes the size of its background node, and the text view is found as the
        // first child of the background's first child.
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
        // For example, a label 100 wide and 20 high ends up at x = 70 - 50 = 20 and y = 18 - 10 =
        // 8.
        label.x = (short) (70 - label.width / 2);
        label.y = (short) (18 - label.height / 2);
        label.updateBounds();
        label.invalidate();

        // A fresh highlight sprite is created on each activation. release detaches it and clears
        // the field.
        stepPanel.highlight = new FrameSprite();
        stepPanel.highlight.setParent(stepPanel);
        PositionedObject animation = stepPanel.animation;
        animation.attach(stepPanel, animation.track);
        queue.box.setPosition((short) 50, (short) 4);

        ((GameMain) simcitydeluxe.game.main).state.actionBar.bindSlot(9, queue.timerListener, 0);

        // updateView(true, true, false) jumps the viewport straight to the cursor with a refresh
        // and no decoration.
        this.skipHints = false;
        this.updateView(true, true, false);

        // Event 6 writes 9 back to the tracker's shown value when a popup closes, so any other
        // value means a popup was showing. One is recreated if none exists yet.
        boolean showPopup = DemandTracker.getInstance().getShown() != 9;
        if (showPopup && this.popup == null) {
            this.popup = new CityScreen3(this);
            this.addInputHandler(this.popup);
        }

        Game session = ((GameMain) simcitydeluxe.game.main).state.cityStart.session;
        // A fresh, unrestored session in mode type 11 or 22 queues track 5.
        if (!state.restored && (session.mode.currentMode.getType() == 11 || session.mode.currentMode.getType() == 22)) {
            session.mode.pendingTrack = 5;
        }

        this.updateButtons();
        this.updateSoftKeys();
    }

    /**
     * Undoes activate and loadResources in roughly reverse order and finishes with super.release.
     * Fields filled from banks are cleared, so a later activation needs loadResources to run
     * again.
     */
    public final void release() {
        ((GameMain) simcitydeluxe.game.main).state.ticker.setParent(null);
        // A tutorial left with settings mode other than 1 locks the settings. Event 8 does the
        // same when the tutorial ends.
        if (((GameMain) simcitydeluxe.game.main).state.cityStart != null) {
            ToolState settings = ((GameMain) simcitydeluxe.game.main).state.settings;
            if (((GameMain) simcitydeluxe.game.main).state.cityStart.isTutorial() && settings.mode != 1) {
                settings.locked = true;
            }
        }

        this.strings = null;

        this.miniMap.close();
        // At most one viewport effect is cleared. Following takes precedence, and shaking is only
        // cleared when not following.
        if (this.cityView != null) {
            MapView viewport = this.cityView.viewport;
            if (viewport != null) {
                if (viewport.following) {
                    viewport.following = false;
                } else if (viewport.shaking) {
                    viewport.shaking = false;
                }
            }
            this.cityView.clearChildren();
            this.cityView.release();
            this.cityView.setParent(null);
        }

        // Open overlays are closed before the mode menu, dialog and popup are taken off the stack
        // individually.
        this.inputHandlers.closeAll();
        if (this.modeMenu != null) {
            this.modeMenu.stop();
            this.removeInputHandler(this.modeMenu, true);
            this.modeMenu = null;
        }

        // With i0 false and b true, the stack is not refreshed and the showInfo condition fails in
        // every clause, so closing the dialog here never re-shows the info bar.
        this.dismissDialog(false, true);
        this.dismissPopup(true);

        this.buildMenu.menu.release();
        this.gameMenu.menu.release();

        HudController hud = this.infoPanel;
        // The session may already be gone, so unregistering the HUD listener is guarded by a null
        // check.
        if (((GameMain) simcitydeluxe.game.main).state.cityStart.session != null) {
            ((GameMain) simcitydeluxe.game.main).state.cityStart.session.removeListener(hud.listener);
            ((GameMain) simcitydeluxe.game.main).state.cityStart.session.hud = null;
        }
        OptionsPanel infoBar = hud.panel;
        infoBar.populationText = null;
        infoBar.rateText = null;
        // The bank entry is released once and the field cleared, which is what the null check
        // tests on any later call.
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
        infoBar.tierIcon = null;
        infoBar.populationTrend = null;
        for (int i = 0; i < 3; i++) {
            infoBar.rows[i] = null;
        }
        for (int i = 0; i < 4; i++) {
            infoBar.trends[i] = null;
        }
        // onExit mirrors the onEnter calls made in init for the same 11 views.
        for (int i = 0; i < 11; i++) {
            infoBar.views[i].onExit();
            infoBar.views[i].setParent(null);
        }
        // The first label slot stands for all three, because activate and loadResources always
        // fill the three together.
        if (infoBar.labels[0] != null) {
            for (int i = 0; i < 3; i++) {
                infoBar.labels[i].setParent(null);
                infoBar.labels[i] = null;
            }
        }
        infoBar.barSprite = null;

        this.keyBadge = null;
        this.newsMarker = null;

        // Stopping, rewinding and clearing both groups leaves them stopped and empty, so the
        // isStopped checks reattach their animations after the next activate.
        this.newsAnimation.stop();
        this.newsAnimation.setTime(0, 0);
        this.newsAnimation.clearChildren();
        this.badgeAnimation.stop();
        this.badgeAnimation.setTime(0, 0);
        this.badgeAnimation.clearChildren();

        ((GameMain) simcitydeluxe.game.main).state.actionBar.clear();
        SharedHolder.getInstance().achievements.listener = null;

        MessageQueue queue = this.achievementQueue;
        ((GameMain) simcitydeluxe.game.main).state.actionBar.unbindSlot(9, queue.timerListener);
        if (((GameMain) simcitydeluxe.game.main).state.cityStart.session != null) {
            ((GameMain) simcitydeluxe.game.main).state.cityStart.session.removeListener(queue);
        }
        // Takes the achievement box apart piece by piece and releases its bank, so init must
        // create a new box before the screen can become ready again.
        if (queue.box != null) {
            queue.box.setParent(null);
            StepPanel stepPanel = queue.box;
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
            queue.box = null;
        }

        this.mapFrame = null;

        super.release();
    }

    /**
     * Refreshes the soft keys whenever this screen regains focus.
     */
    public final void takeFocus() {
        super.takeFocus();

        this.updateSoftKeys();
    }

    public final ScreenPanel createView() {
        return this.cityView;
    }

    /**
     * Keeps the map frame's left, top and right edges and moves its bottom to 297 minus the
     * visible status bar height. The view is then re-scrolled unless the viewport is following a
     * camera path.
     */
    public final void layoutMapFrame() {
        Element mapFrame = this.mapFrame;

        // For example, a visible bar 61 pixels high gives 40. With the frame's y at 0, the frame
        // height becomes 297 - 40 + 1 = 258, and 298 when the bar is hidden.
        int statusBarHeight = this.infoPanel.panel.barSprite.isVisible()
                ? (this.infoPanel.panel.barSprite.height - 21) : 0;

        // right is computed and then turned back into a width, so the width is unchanged and only
        // the height is set.
        short right = (short) (mapFrame.x + mapFrame.width - 1);
        mapFrame.invalidate();
        mapFrame.width = (short) (right + 1 - mapFrame.x);
        mapFrame.height = (short) ((short) (297 - statusBarHeight) + 1 - mapFrame.y);
        mapFrame.updateBounds();
        mapFrame.invalidate();

        if (!this.cityView.viewport.following) {
            this.updateView(false, false,
                    ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.isSpecialMode());
        }
    }

    /**
     * Chooses the frame node for the viewport bounds from the minimap state. Slot 3 at height 258
     * is used when collapsed. Slot 4 is used when expanded, with 258 minus the minimap content
     * height; for example, content 100 high leaves 158.
     */
    public final void onShow() {
        int frameIndex = 3;
        int viewHeight = !this.miniMap.isCollapsed()
                ? this.miniMap.panel.content.height
                : 258;

        // Inside this branch the minimap is never collapsed, so panelHeight is always the content
        // height.
        if (!this.miniMap.isCollapsed()) {
            frameIndex = 4;
            short panelHeight = !this.miniMap.isCollapsed()
                    ? this.miniMap.panel.content.height
                    : 258;
            viewHeight = 258 - panelHeight;
        }

        SceneNode frame = (SceneNode) this.script.getObjectAt(frameIndex);
        frame.setSize(frame.width, (short) viewHeight);
        this.cityView.viewport.bounds = frame;

        this.updateView(false, true,
                ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.isSpecialMode());
    }

    /**
     * Forwards hide to the HUD as setState(true, false).
     */
    public final void onHide() {
        this.infoPanel.setState(true, false);
    }

    public final boolean dispatch(Element widget, int mouseX, int mouseY) {
        return super.dispatch(widget, mouseX, mouseY);
    }

    /**
     * Runs in this order: the pending event, the handler stack, the HUD, mode-driven UI, a menu
     * reload, the clock, the milestone, a queued mode change, the cursor, camera sequences, menu
     * refresh and the news marker, then super.onFrame.
     */
    public final void onFrame(int time, int delta) {
        // A pending event takes up the whole frame. It is dispatched, pendingEvent goes back to
        // 15, and nothing else runs until the next frame.
        if (pendingEvent != 15) {
            onEvent(pendingEvent);
            pendingEvent = 15;
            return;
        }
        // An overlay that reports it handled the frame also stops the clock from advancing this
        // frame.
        if (this.inputHandlers.update(time, delta)) {
            return;
        }

        this.infoPanel.onFrame(time, delta);

        Game state = ((GameMain) simcitydeluxe.game.main).state.cityStart.session;
        // Mode UI runs only when no mode change is queued, so it reacts to a mode on the frame
        // after setMode applies it.
        if (!state.mode.hasPendingMode()) {
            if (state.mode.isSpecialMode()) {
                this.infoPanel.setState(true, false);
            }

            // Special modes re-scroll the view every frame with decoration, after the HUD was put
            // into state (true, false) above.
            if (state.mode.isSpecialMode()) {
                this.updateView(false, true, true);
            } else if (state.isPaused()) {
                AbstractMenuScreen menu = null;

                // Queuing event 1 makes the next frame close open menus, hide the info bar and
                // clear the minimap highlight before the new mode menu takes input.
                pendingEvent = 1;

                switch (((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.currentMode.getType()) {
                    case 1:
                        menu = new OverviewMenu(this);
                        break;
                    case 2:
                        // Mode type 2 shows the budget panel when loans mode is -1 and the mode
                        // menu otherwise. Any type not listed leaves menu null.
                        menu = Game.getInstance().budget.loans.mode == -1 ? new BudgetPanel(this) : new ModeMenu(this);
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

                this.modeMenu = menu;
                this.addInputHandler(this.modeMenu);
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
                // queued holds the popup waiting to be shown, and 9 means none. Kinds 10 and 4
                // must first bring the cursor onto the alerted building. Any other kind is opened
                // at once and cleared.
                byte newType = DemandTracker.getInstance().queued;

                if (!state.placement.isTaskRunning()) {
                    if (newType != 10 && newType != 4) {
                        if (newType != 9) {
                            DemandTracker.getInstance().queued = 9;
                            this.tryOpenPopup(newType);
                        }
                    } else {
                        // Nothing happens while the viewport state is nonzero, so the alert is
                        // retried on a later frame.
                        boolean resetPending = this.cityView.viewport.state != 0;

                        if (!resetPending) {
                            ((GameMain) simcitydeluxe.game.main).state.cityStart.terrain.cursor.releaseKey();

                            this.controller.ticker.active = false;

                            CityManager manager = CityManager.getInstance();
                            Entity entity;
                            Entity pendingBld;
                            // An alert tile counts only when its x is not -1 and the entity there
                            // is a building.
                            if (manager.alertTile[0] != -1
                                    && (entity = manager.findEntityAt(manager.alertTile[0], manager.alertTile[1])) != null
                                    && entity.isBuilding()) {
                                pendingBld = entity;
                            } else {
                                pendingBld = null;
                            }

                            if (pendingBld != null) {
                                BuildTool tool = ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor();
                                int toolX = tool.getX();
                                int toolY = tool.getY();
                                short targetX = pendingBld.x;
                                short targetY = pendingBld.y;
                                // For example, with the alert building at (12, 7) and the cursor
                                // at (10, 7), the cursor is moved and queued is set to 4. On a
                                // later frame the positions match, so queued becomes 9 and popup 4
                                // opens, even when the alert was queued as 10.
                                if (toolX == targetX && toolY == targetY) {
                                    DemandTracker.getInstance().queued = 9;
                                    this.tryOpenPopup((byte) 4);
                                } else {
                                    this.moveCursorTo(false, targetX, targetY);
                                    DemandTracker.getInstance().queued = 4;
                                }
                            } else {
                                DemandTracker.getInstance().queued = 9;
                            }
                        }
                    }
                }
            }

            this.updateSoftKeys();
        }

        CityStartState cityStart = ((GameMain) simcitydeluxe.game.main).state.cityStart;

        // Command 3 sets pendingReload. In a continuable game the game menu's view panel is
        // disposed and its buttons reloaded and reinitialized once.
        if (cityStart.isContinuable() && this.gameMenu.menu.pendingReload) {
            MenuPanel menu = this.gameMenu.menu;
            ListLayoutBase content = menu.view;
            if (content.panel != null) {
                content.panel.setParent(null);
                content.panel.dispose();
            }
            menu.loadButtons();
            menu.initialize();
            menu.pendingReload = false;
        }

        Game session = ((GameMain) simcitydeluxe.game.main).state.cityStart.session;
        if (session.isPaused()) {
            cityStart.terrain.cursor.releaseKey();
        }
        // Snapshot of the mode type before this frame's changes, compared after any queued mode is
        // applied so buttons refresh only when it changed.
        byte prevType = session.mode.currentMode.getType();

        // A blocking placement task only advances the clock. Speed 0 does nothing. Otherwise step
        // = delta * speed; for example, delta 50 at speed 2 gives 100, so 20 frames make one tick.
        if (session.isActive()) {
            GameClock clock = session.clock;

            if (((GameMain) simcitydeluxe.game.main).state.cityStart.session.placement.isTaskBlocking()) {
                clock.advance(delta);
            } else if (clock.speed != 0) {
                clock.advance(delta);
                int step = delta * clock.speed;

                // A period end takes three frames. The tick frame sets the overlay visible and
                // pausePending. The next frame clears pausePending and skips the simulation. The
                // frame after that runs endPeriod, hides the overlay and carries on.
                if (clock.pausePending) {
                    GameAccess.getInstance().setVisible(true);
                    clock.pausePending = false;
                } else {
                    if (clock.periodEnded) {
                        clock.endPeriod();
                        clock.periodEnded = false;
                        GameAccess.getInstance().setVisible(false);
                    }

                    // Listeners get the scaled step before units update and before the tick check.
                    // Only one tick is taken per frame, and any excess beyond 2000 stays in
                    // elapsed.
                    for (int j = 0; j < clock.listeners.size; j++) {
                        ((EmptyListener) clock.listeners.get(j)).onGameTime(step);
                    }
                    session.units.update(step);

                    // Every 2000 units is one tick, every 10 ticks ends a period
                    clock.elapsed += step;
                    if (clock.elapsed >= 2000) {
                        clock.elapsed -= 2000;
                        clock.ticks++;

                        // For example, with ticks at 9, the next rollover increments periods,
                        // resets ticks to 0 and flags the period end.
                        if (clock.ticks == 10) {
                            clock.periods++;
                            clock.ticks = 0;
                            clock.periodEnded = true;

                            GameAccess.getInstance().setVisible(true);
                            clock.pausePending = true;
                        }

                        clock.onTick();
                        session.units.spawn();
                    }
                }
            }
        }

        // Latches true once the value of signal 0 reaches 3000. Nothing here sets it back to
        // false.
        if (!session.milestone) {
            session.milestone = CityModel.getInstance().map.signals.getValue((byte) 0) >= 3000;
        }

        ModeController mode = session.mode;
        if (mode.hasPendingMode()) {
            byte newType = mode.pendingMode;
            // pendingMode is cleared before setMode runs, so that frame's hasPendingMode checks
            // see no pending change.
            mode.pendingMode = -1;

            mode.setMode(newType);
        }

        // After a mode change the ticker follows the new mode's canActivate, and the buttons are
        // refreshed for it.
        if (session.mode.currentMode.getType() != prevType) {
            this.controller.ticker.active =
                    ((GameMain) simcitydeluxe.game.main).state.cityStart.session
                            .mode.currentMode.canActivate();
            this.updateButtons();
        }

        this.cityView.setPaused(!this.cityView.active);

        // A cursor update that reports movement re-scrolls the view without jumping.
        if (cityStart.terrain.cursor.update(delta)) {
            this.updateView(false, false, false);
        }

        MapView viewport = this.cityView.viewport;
        PlacementController placement = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.placement;
        // True only on the first frame a task runs, because sequenceActive is set right after this
        // block.
        boolean started = placement.isTaskRunning() && !this.sequenceActive;

        if (started) {
            Ticker step = placement.task;
            byte kind = step.kind;
            // Blocking tasks hide the power, speed and road icons. They are restored when
            // sequenceActive falls back to false.
            if (placement.isTaskBlocking()) {
                ViewPanel2 view = this.topBar.panel;
                view.powerNode.setVisible(false);
                view.speedIcon.setVisible(false);
                view.roadNode.setVisible(false);
            }
            playSound(8);
            ((GameMain) simcitydeluxe.game.main).state.sound.timeout = step.limit;
            cityStart.terrain.cursor.releaseKey();
            switch (kind) {
                case 0:
                    // Kind 0 scrolls to the task owner's tile over 4000 units unless the step is
                    // already active.
                    if (!step.active) {
                        Entity target = step.owner;
                        viewport.scrollToTarget(target.x, target.y, 1, 1, false, true, true, 4000);
                    }
                    break;
                case 1: {
                    ScaledBounds path = step.target;
                    int fromX = path.baseX;
                    int fromY = path.baseY;
                    int toX = path.endX;
                    int toY = path.endY;
                    // The path's base and end points are converted to tile column and row before
                    // the camera is aimed at them.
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
                    int speed = (int) (((long) (dx + dy) << 16) / (path.duration << 16));
                    viewport.following = true;
                    viewport.followSpeed = speed;
                    // The first call jumps to the path start. The second moves toward the end
                    // while following is set, using followSpeed.
                    viewport.scrollToTarget(startX, startY, 1, 1, true, true, true);
                    viewport.scrollToTarget(endX, endY, 1, 1, false, true, true);
                    break;
                }
                // Kind 2 shakes the view for 4000 units with a jitter range of 5, starting from
                // time 0.
                case 2:
                    viewport.shakeDuration = 4000;
                    viewport.jitterRange = 5;
                    viewport.shakeTime = 0;
                    viewport.shaking = true;
                    break;
                default:
                    break;
            }
        }

        if (placement.isTaskRunning()) {
            this.sequenceActive = true;
        } else if (this.sequenceActive) {
            this.sequenceActive = false;

            ViewPanel2 view = this.topBar.panel;

            view.powerNode.setVisible(true);
            view.speedIcon.setVisible(true);
            view.roadNode.setVisible(true);

            this.updateButtons();
        }

        // Both menus get their frame update only on dirty frames, and the flag is cleared
        // afterwards.
        if (cityStart.isDirty()) {
            this.buildMenu.menu.onFrame(time, delta);

            this.gameMenu.menu.onFrame(time, delta);

            cityStart.dirty = false;
        }

        this.newsMarker.setVisible(((GameMain) simcitydeluxe.game.main).state.cityStart
                .session.tileMapper.importantCount > 0);

        if (((GameMain) simcitydeluxe.game.main).state.cityStart
                .session.tileMapper.importantCount <= 0) {
            this.newsAnimation.total = 0;
            this.newsAnimation.paused = true;
            this.newsAnimation.stop();
        } else {
            // The news animation is attached only while its group is stopped, so it is not added
            // again every frame.
            if (this.newsAnimation.isStopped()) {
                PositionedObject animation = (PositionedObject) this.script.getObjectAt(22);

                this.newsAnimation.addChild(animation);
                this.newsAnimation.paused = false;
            }
        }

        super.onFrame(time, delta);
    }

    /**
     * Handles events queued through pendingEvent or sent by the HUD and overlays, then always
     * refreshes the soft keys.
     */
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
            // The build menu is closed first. The game menu is closed only when the build menu is
            // in phase 5.
            case 1: {
                if (this.buildMenu.menu.phase != 5) {
                    this.exitBuildMode(false, true);
                } else if (this.gameMenu.menu.phase != 5) {
                    this.exitGameMenu(true, false);
                }
                if (!this.infoPanel.isBarHidden()) {
                    this.hideInfo();
                }
                this.miniMap.setHighlighted(false);
                break;
            }
            case 2:
                this.modeMenu.stop();
                this.removeInputHandler(this.modeMenu, true);
                this.modeMenu = null;
                break;
            // Event 3 also closes the mode menu, and shows the info bar again when the current
            // tool's next type is 0.
            case 3:
                this.modeMenu.stop();
                this.removeInputHandler(this.modeMenu, true);
                this.modeMenu = null;
                if (Tool.getCurrent().getNextType() == 0) {
                    this.showInfo();
                }
                break;
            case 4:
                this.hideInfo();
                break;
            case 5:
                this.dismissDialog(false, false);
                break;
            // Popup kind 6 closes without refreshing the buttons and queues mode 1. Any other kind
            // may reactivate the ticker and re-shows the info bar when neither menu is open.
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
                    this.controller.ticker.active = true;
                }
                if (!this.buildMenu.menu.isOpen() && !this.gameMenu.menu.isOpen()) {
                    this.showInfo();
                }
                break;
            }
            // Opens popup 0 when the view tab is 0 and popup 1 for any other tab.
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
                // Stage 24 ends the tutorial: the city becomes a clock listener, achievement 0
                // unlocks, the settings may lock, tutorial data and the save buffer are cleared,
                // and the build menu selects its first cell.
                if (turn.stage == 24) {
                    ((GameMain) simcitydeluxe.game.main).state.cityStart.session.clock.listeners
                            .add(((GameMain) simcitydeluxe.game.main).state.cityStart.city);
                    SharedHolder.getInstance().achievements.unlock(0);
                    CityStartState state = ((GameMain) simcitydeluxe.game.main).state.cityStart;
                    ToolState settings = ((GameMain) simcitydeluxe.game.main).state.settings;
                    if (settings.mode != 1) {
                        settings.locked = true;
                    }
                    state.tutorial = null;
                    state.loadType = 0;
                    state.saveBuffer.clearAll();
                    this.infoPanel.setState(true, false);
                    menuController.select((byte) 0, 0);
                } else {
                    byte category = turn.getSlot();
                    int item = turn.getIndex();
                    byte[] alertFlags = ((GameMain) simcitydeluxe.game.main).state.cityStart.saveBuffer.flags;
                    // All 42 alert flags are set to 1 before the tutorial's target cell is
                    // highlighted with value 4 and selected.
                    for (int i = 0; i < 42; i++) {
                        alertFlags[i] = 1;
                    }
                    if (category != -1 && item != -1) {
                        menuController.menu.setCell(category, item, (byte) 4);
                        menuController.select(category, item);
                    }
                    if (turn.stage == 20) {
                        Building zone = findBuilding((byte) 0);
                        if (zone == null) {
                            zone = findBuilding((byte) 2);
                        }
                        // Places the cursor on the top-left tile of the first kind 0 building, or
                        // of the first kind 2 building when there is none. For example, maxX 20
                        // and width 3 give x 18.
                        this.moveCursorTo(true, zone.maxX - zone.width + 1, zone.maxY - zone.height + 1);
                    }
                }
                if (!menuController.menu.isOpen() && !this.gameMenu.menu.isOpen()) {
                    this.showInfo();
                }
                break;
            }
            case 10:
                playSound(5);
                break;
            case 11:
                this.resetCursorMode();
                break;
            // Event 12 shows badge type 1 and starts its animation, and queues popup 5 when the
            // tracker allows it.
            case 12: {
                this.updateKeyBadge((byte) 1);
                this.animateKeyBadge((byte) 1);
                DemandTracker tracker = DemandTracker.getInstance();
                if (tracker.canShow((byte) 5)) {
                    tracker.queued = 5;
                }
                break;
            }
            // Event 13 stops looping the sound, marks the game continuable and sends command -84
            // through onCommand.
            case 13: {
                CityStartState state = ((GameMain) simcitydeluxe.game.main).state.cityStart;
                ((GameMain) simcitydeluxe.game.main).state.sound.player.sound.setLooping(false);
                state.continuable = true;
                this.onCommand(-84);
                break;
            }
            default:
                break;
        }
        this.updateSoftKeys();
    }

    /**
     * Offers each command in turn to the dialog, the mode menu, the global command switch and,
     * when that switch does not consume it, the screen-level commands. It always returns
     * super.onCommand, except for a failed loan, which returns true early.
     */
    public final boolean onCommand(int command) {
        if (this.pendingDialog != null) {
            ScenarioScreen dialog = this.pendingDialog;
            switch (command) {
                case 3:
                case 4:
                case 5:
                    dialog.transition(false, 3);
                    break;
                default:
                    break;
            }
        }

        if (this.modeMenu != null) {
            this.modeMenu.onCommand(command);
        }

        boolean handled;
        if (this.gameMenu != null) {
            MenuPanel menu = this.gameMenu.menu;
            boolean consumed = true;
            switch (command) {
                case 7: {
                    Budget budget = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.budget;
                    int rate = budget.rate - 1;
                    // Commands 7 and 8 step the budget rate down and up within 0 to 50. For
                    // example, 50 + 1 gives 50 and 0 - 1 gives 0.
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
                    BudgetPanel2 selector = (BudgetPanel2) menu.view;
                    int stepBy = command == 10 ? -1 : 1;
                    // Cycles the loan choice through 0-2 in either direction. The remainder can be
                    // negative, so adding 3 wraps 0 - 1 to 2.
                    int next = (selector.loan + stepBy) % 3;
                    if (next < 0) {
                        next += 3;
                    }
                    selector.loan = next;
                    break;
                }
                case 29:
                case 30: {
                    ToolState settings = ((GameMain) simcitydeluxe.game.main).state.settings;
                    int stepBy = command == 29 ? -1 : 1;
                    int next = (settings.mode + stepBy) % 3;
                    if (next < 0) {
                        next += 3;
                    }
                    settings.mode = next;
                    // Settings mode cycles through 0-2 the same way, and moving into mode 1 clears
                    // the settings history.
                    if (settings.mode == 1) {
                        settings.history.clear();
                    }
                    break;
                }
                // Sound is toggled. When turned on, track 5 plays at once with the usual 3500
                // timeout.
                case 31: {
                    boolean enable = !((GameMain) simcitydeluxe.game.main).state.sound.enabled;
                    ((GameMain) simcitydeluxe.game.main).state.sound.setEnabled(enable);
                    if (enable) {
                        SpriteAnimator sound = ((GameMain) simcitydeluxe.game.main).state.sound;
                        sound.playTrack(5);
                        sound.timeout = 3500;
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

            if (command == 1) {
                Budget budget1 = session.budget;

                // The funds left after pending costs are recorded before the tool changes, and
                // saved as lastBalance after the build menu closes.
                int balance = budget1.funds - budget1.pendingCost;

                int buildCategory = this.buildMenu.menu.categories.selectedIndex;
                int selection = this.buildMenu.menu.currentIndex();

                switch (buildCategory) {
                    case 0: {
                        CityStartState current = ((GameMain) simcitydeluxe.game.main).state.cityStart;
                        BuildTool tool1 = current.terrain.cursor;
                        tool1.target = null;
                        tool1.mode = 10;
                        tool1.applyMode();
                        ViewState ui = current.ui;
                        // The paint selection splits into kind and size. For example, selection 7
                        // gives kind 2 and size 1.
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
                        this.applyZone(buildCategory, selection);
                        break;
                    case 2: {
                        CityStartState current = ((GameMain) simcitydeluxe.game.main).state.cityStart;
                        // In category 2, selection 0 picks the road tool and later selections are
                        // zones shifted down by one.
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
                        this.applyZone(buildCategory, selection - 1);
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
            } else if (command == 2) {
                byte menuCategory = this.gameMenu.menu.getCategory();
                int selection = this.gameMenu.menu.currentIndex();

                boolean resetCursor = true;
                boolean closeAtOnce = false;

                switch (menuCategory) {
                    case 0:
                        if (selection == 1) {
                            closeAtOnce = true;
                            session.mode.pendingMode = 21;
                        }
                        break;
                    // A loan choice of -1, or one the loans refuse, returns true at once, so the
                    // game menu stays open and nothing else in this method runs.
                    case 2: {
                        boolean result;
                        if (selection == 1) {
                            int viewIndex = ((BudgetPanel2) this.gameMenu.menu.view).loan;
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
                    // Selection 1 commits cursor mode 7 and keeps that mode. Selections from 2
                    // start placement kind selection - 1. Selection 0 keeps the menu from closing
                    // at once.
                    case 3:
                        if (selection == 1) {
                            BuildTool tool1 = state.terrain.cursor;
                            tool1.mode = 7;
                            tool1.applyMode();
                            tool1.commit();

                            resetCursor = false;
                        } else if (selection != 0) {
                            session.placement.start((byte) (selection - 1), null, true);
                        }

                        closeAtOnce = selection != 0;
                        break;
                    case 4: {
                        byte speed = (byte) selection;
                        session.clock.speed = speed;
                        this.topBar.panel.setSpeed(speed);
                        break;
                    }
                    // Categories 6 and 7 rewrite the command, so super.onCommand at the end gets
                    // -21 or -84 instead of 2.
                    case 6:
                        command = -21;
                        closeAtOnce = true;
                        break;
                    case 7:
                        state.ui.helpRequested = true;
                        command = -84;
                        closeAtOnce = true;
                        break;
                    default:
                        break;
                }

                this.exitGameMenu(closeAtOnce, false);

                if (resetCursor) {
                    this.resetCursorMode();
                }
            } else if (command == 28) {
                this.cancelAction();
                this.resetCursorMode();
            } else if (command == 25) {
                this.applyTool();
            } else if (command == 4) {
                this.controller.ticker.active = false;
                this.cityView.clearChildren();
                this.cityView.resetView();
                this.cityView.invalidate();
                this.dismissDialog(true, true);
            } else if (command == 3) {
                this.gameMenu.menu.pendingReload = true;
                this.dismissDialog(true, false);
            } else if (command == 5) {
                session.mode.currentMode.stop();
                this.dismissDialog(false, false);
            }
        }

        if (this.cityView.isReady()) {
            this.updateCursorImage();
        }
        // Command 4 skips the soft key refresh. Every other command refreshes it.
        if (command != 4) {
            this.updateSoftKeys();
        }

        return super.onCommand(command);
    }

    /**
     * Keys go to the overlay stack, then to the menus, then to the info bar tabs and minimap, and
     * last to the cursor and tool actions, which run only when the session is neither paused nor
     * in options.
     */
    public final boolean onKeyPressed(int key) {
        Game session = ((GameMain) simcitydeluxe.game.main).state.cityStart.session;

        // While a popup is queued and the game runs, every key is swallowed.
        if (DemandTracker.getInstance().queued != 9
                && !session.isPaused()) {
            return true;
        }

        GameClock clock = session.clock;

        // A pending period end also counts as handled, so no menu or tool sees keys until the
        // period is processed.
        boolean handled = this.inputHandlers.keyPressed(key) || clock.periodEnded;
        if (!handled) {
            handled = this.buildMenu.menu.handleKey(key) || this.gameMenu.menu.handleKey(key);
        }

        if (!handled) {
            HudController hud = this.infoPanel;
            boolean tabHandled;

            if (hud.isBarHidden()) {
                tabHandled = false;
            } else {
                boolean consumed = false;
                if (!((GameMain) simcitydeluxe.game.main).state.cityStart.isTutorial()) {
                    switch (key) {
                        case 18:
                        case 19:
                        case 20: {
                            // Keys 18-20 map to tabs 0-2. For example, key 19 selects tab 1.
                            // Pressing the current tab's key toggles the bar between collapsed and
                            // expanded.
                            int newTab = key - 18;

                            if (newTab != hud.panel.selectedIndex) {
                                hud.setState(false, false);

                                OptionsPanel infoBar = hud.panel;
                                if (newTab != infoBar.selectedIndex) {
                                    infoBar.selectedIndex = newTab;
                                    infoBar.refreshTabs();
                                }
                                infoBar.setCollapsed(false);

                                ((GameMain) simcitydeluxe.game.main).state.cityStart.ui.tab = newTab;
                            } else if (!hud.panel.collapsed) {
                                hud.setState(true, false);
                            } else {
                                hud.setState(false, false);
                            }

                            // An expanded bar sends event 7, which offers the tab's popup.
                            if (!hud.panel.collapsed) {
                                hud.game.onEvent((byte) 7);
                            }

                            consumed = true;
                            break;
                        }
                        default:
                            break;
                    }
                }
                tabHandled = consumed;
            }

            // && binds tighter than ||, so the minimap gets the key only when the tabs did not
            // take it and no overlay is open.
            boolean panelHandled = tabHandled || this.inputHandlers.count == 0
                    && this.miniMap.keyPressed(key);
            if (panelHandled) {
                this.updateButtons();
                handled = true;
            }
        }

        // Any handled key while the game menu is open with no popup may open the tip for the
        // selected entry.
        if (handled && this.popup == null && this.gameMenu.menu.isOpen()) {
            this.showGameMenuTip();
        }
        if (!handled && !session.isPaused() && !session.isOptions()) {
            CityStartState state = ((GameMain) simcitydeluxe.game.main).state.cityStart;
            boolean busy = session.placement.isTaskBlocking();
            boolean consumed = true;

            switch (key) {
                case 1:
                case 2:
                case 3:
                case 4:
                    // Keys 1-4 move the cursor unless it is locked. A locked cursor leaves the key
                    // for super.onKeyPressed.
                    if (!((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor().isLocked()) {
                        byte type = BuildTool.directionFor(key);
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

                    // The confirm key does nothing during a blocking task. In a tutorial it needs
                    // an event stage and a session that is not in its start state.
                    if (!busy) {
                        if (tutorial) {
                            boolean restrictActions = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.isStart()
                                    || !turnState.isEventStage();
                            if (restrictActions) {
                                break;
                            }
                        }

                        // A confirm press first gives the budget and crowding checks a chance to react
                        boolean blocked;
                        check: {
                            CityStartState current = ((GameMain) simcitydeluxe.game.main).state.cityStart;
                            if (!current.isContinuable()) {
                                blocked = false;
                            } else {
                                CityModel model = ((GameMain) simcitydeluxe.game.main).state.cityStart.city;
                                BuildTool cursor = ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor();
                                BuildingGrid grid = model.grid;
                                RoadBuilder roads = model.roads;
                                // The funds check runs only in a continuable game, and only when a
                                // building fits on an empty area or a zone or road drag can still
                                // continue. Otherwise blocked stays false.
                                if (cursor.isBuildingTool()) {
                                    byte zoneType = (byte) current.ui.zoneTypes[0];
                                    int x = cursor.getX();
                                    int y = cursor.getY();
                                    int cost = current.buildingTypes.getSize(zoneType);
                                    if (!current.terrain.isAreaEmpty(x, y, cost)) {
                                        blocked = false;
                                        break check;
                                    }
                                } else if (!grid.selector.isStarted() && !roads.dragState.active || !roads.dragState.canContinue) {
                                    blocked = false;
                                    break check;
                                }

                                ModeSettings modeSettings = Game.getInstance().budget.loans;

                                Budget budget = ((GameMain) simcitydeluxe.game.main).state.cityStart
                                        .session.budget;
                                int remainingFunds = budget.funds - budget.pendingCost;

                                blocked = false;
                                // A dialog opens only when the last recorded balance was not
                                // negative and the pending cost would now push funds below zero.
                                if (modeSettings.lastBalance >= 0
                                        && remainingFunds < 0) {
                                    modeSettings.mode = 0;
                                    ModeSettings.openDialog();

                                    blocked = true;
                                }
                            }
                        }

                        if (!blocked) {
                            BuildTool cursor = ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor();
                            if (cursor.isBuildingTool()) {
                                CityStartState current = ((GameMain) simcitydeluxe.game.main).state.cityStart;
                                // At 300 active buildings, building tools are refused and mode 25
                                // is queued with track 5.
                                if (current.city.countActiveBuildings() >= 300) {
                                    current.session.mode.pendingMode = 25;
                                    blocked = true;
                                    ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.pendingTrack = 5;
                                }
                            }
                        }

                        if (!blocked) {
                            BuildTool cursor = ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor();
                            if (cursor.isZoneTool()) {
                                BuildingGrid grid = ((GameMain) simcitydeluxe.game.main).state.cityStart.city.grid;

                                int tileCount = 0;
                                // Zone painting is refused once the three building lists hold 197
                                // or more entries together, and mode 26 is queued.
                                for (int z = 0; z < 3; z++) {
                                    tileCount += grid.buildingLists[z].size;
                                }

                                if (tileCount >= 197) {
                                    ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.pendingMode = 26;
                                    blocked = true;
                                    ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.pendingTrack = 5;
                                }
                            }
                        }

                        if (!blocked) {
                            // A tool that acted starts a waiting simulation and refreshes the top
                            // bar. Otherwise the build menu opens, except in scenario mode type 15
                            // or when the scenario target state is 1.
                            if (this.applyTool()) {
                                if (session.isWaiting()) {
                                    this.startSimulation();
                                }

                                this.topBar.update();
                                state.dirty = true;
                            } else if (!state.isScenario() ||
                                    session.mode.currentMode.getType() != 15 &&
                                            state.playState.target.state != 1) {
                                // In tutorials the build menu opens only when there is a target,
                                // and stage 3 is finished by the press.
                                if (!tutorial || !turnState.hasNoTarget()) {
                                    this.enterBuildMode();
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
                    // Back closes the build menu first, then the game menu. A waiting session is
                    // started and its mode stopped. Otherwise an in-progress action is cancelled,
                    // and only when nothing was cancelled does the game menu open.
                    if (this.buildMenu.menu.isOpen()) {
                        this.exitBuildMode(true, false);
                    } else if (this.gameMenu.menu.isOpen()) {
                        this.exitGameMenu(false, true);
                    } else if (session.isWaiting()) {
                        this.startSimulation();

                        state.session.mode.currentMode.stop();


                        this.cancelAction();
                    } else if (!this.cancelAction()
                            && this.cityView.active
                            && !clock.periodEnded) {
                        this.enterGameMenu();
                    }

                    ((GameMain) simcitydeluxe.game.main).idleTime = 0;
                    break;
                case 16: {
                    Game current = ((GameMain) simcitydeluxe.game.main).state.cityStart.session;

                    boolean selecting = 1 == ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor().mode;

                    // Key 16 works only in cursor mode 1 with no blocking task, no waiting session
                    // and no tutorial or tip. It always zeroes the important count.
                    if (selecting
                            && !current.placement.isTaskBlocking()
                            && !current.isWaiting()
                            && !isBusy()) {

                        current.tileMapper.importantCount = 0;

                        // With both menus closed, popup 6 is tried first, and mode 1 is queued
                        // only when the popup cannot be shown.
                        if (!this.buildMenu.menu.isOpen()
                                && !this.gameMenu.menu.isOpen()
                                && !this.tryOpenPopup((byte) 6)) {

                            setNormalSpeed();
                        }
                    }
                    break;
                }
                case 17:
                    if (!this.infoPanel.isBarHidden()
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
                    if (!busy && !state.isTutorial()) {
                        // Keys 21-23 set speeds 0-2. For example, key 22 gives speed 1. Tutorials
                        // and blocking tasks ignore them.
                        byte speed = (byte) (key - 21);
                        clock.speed = speed;

                        this.topBar.panel.setSpeed(speed);
                    }
                    break;
                default:
                    consumed = false;
                    break;
            }

            this.updateSoftKeys();

            // Unconsumed tool keys fall through to the base class. When the tool switch does not
            // run at all, the method returns true.
            return consumed || super.onKeyPressed(key);
        }

        return true;
    }

    /**
     * Always releases the cursor key first, then offers the release to the handler stack, the
     * build menu, the game menu and the base class in order.
     */
    public final boolean onKeyReleased(int key) {
        ((GameMain) simcitydeluxe.game.main).state.cityStart.terrain.cursor.releaseKey();

        // A queued mode change swallows every release.
        boolean handled = ((GameMain) simcitydeluxe.game.main).state.cityStart
                .session.mode.hasPendingMode()
                || this.inputHandlers.keyReleased(key);

        if (!handled) {
            handled = this.buildMenu.menu.handleKeyRelease(key);
        }

        if (!handled) {
            handled = this.gameMenu.menu.handleKeyRelease(key);
        }

        if (!handled) {
            handled = super.onKeyReleased(key);
        }

        // Releasing a direction key while the cursor is moving resyncs the minimap.
        if (((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor()
                .isMoving() &&
                (key == 3 || key == 4 ||
                key == 1 || key == 2)) {

            this.miniMap.sync();
        }

        this.updateSoftKeys();

        return handled;
    }

    /**
     * Every overlay gets the key, not only the top one, and type -119 is passed as the repeat
     * flag.
     */
    public final boolean handleInput(Element widget, int type, int value) {
        boolean repeated = type == -119;
        LayerList handlers = this.inputHandlers;
        for (int i = 0; i < handlers.count; i++) {
            handlers.items[i].handleKey(value, repeated);
        }
        return super.handleInput(widget, type, value);
    }

    public final void onPause() {
        // Only acts at screen stage 5. Menus in phase 5 close at once, and the game menu opens
        // when no mode change or period end is pending.
        if (this.stage == 5) {
            boolean gameMenuClosing = this.gameMenu.menu.phase == 5;
            boolean buildMenuClosing = this.buildMenu.menu.phase == 5;
            BuildTool tool = ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor();
            Game session = ((GameMain) simcitydeluxe.game.main).state.cityStart.session;
            if (tool != null && session != null && (session.isActive() || gameMenuClosing || buildMenuClosing)) {
                if (gameMenuClosing) {
                    this.gameMenu.menu.close(true, false);
                }
                if (buildMenuClosing) {
                    this.buildMenu.menu.close(true, false);
                }
                if (!session.mode.hasPendingMode() && !session.clock.periodEnded) {
                    this.enterGameMenu();
                }
            }
            // Pausing always sets the sound timeout to 1 and resets the sound player.
            SpriteAnimator sound = ((GameMain) simcitydeluxe.game.main).state.sound;
            sound.timeout = 1;
            sound.reset();
        }
    }

    public final boolean canHandle(int widgetId) {
        return super.canHandle(widgetId);
    }

    public final void signal(int keyCode) {
        if (keyCode == 1) {
            CityStartState state = ((GameMain) simcitydeluxe.game.main).state.cityStart;
            // Tracks 2 and then 1 play on signal 1 unless in a tutorial, continuing a continuable
            // game, or after key 17 set skipHints.
            if (!state.isTutorial()
                    && !(state.isContinuable() && state.continuable)
                    && !this.skipHints) {
                ((GameMain) simcitydeluxe.game.main).state.sound.playTrack(2);
                ((GameMain) simcitydeluxe.game.main).state.sound.playTrack(1);
            }
        }
    }

    /**
     * Queues mode 1 with track 5. onFrame applies it through the pending mode step.
     */
    private static void setNormalSpeed() {
        ModeController modeInfo = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode;
        modeInfo.pendingMode = 1;
        modeInfo.pendingTrack = 5;
    }

    private void moveCursorTo(boolean instant, int x, int y) {
        boolean disableBuildMode = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.isSpecialMode();

        BuildTool buildTool = ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor();
        int cursorX = buildTool.getX();
        int cursorY = buildTool.getY();

        // Scrolls first to the current cursor position, then commits the new target, so updateView
        // scrolls on from there. instant picks a jump or an animated move.
        this.cityView.viewport.scrollToTarget(cursorX, cursorY, 1, 1, true, false, disableBuildMode);

        buildTool = ((GameMain) simcitydeluxe.game.main).state.cityStart.terrain.cursor;
        buildTool.targetX = x;
        buildTool.targetY = y;
        buildTool.commit();

        this.updateView(instant, true, disableBuildMode);
    }

    private void updateButtons() {
        CityStartState state = ((GameMain) simcitydeluxe.game.main).state.cityStart;
        BuildTool tool = ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor();

        Tool mode = Tool.getCurrent();
        boolean busy = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.placement.isTaskBlocking();

        // The minimap is enabled only with no menu mode, no tutorial, no blocking task and no
        // overlay, when the next tool type is 0 or -1 or the type is 21, and when the cursor is
        // free or moving.
        boolean enableMap = !state.ui.buildMode
                && !state.ui.gameMenuMode
                && !state.isTutorial()
                && !busy
                && this.inputHandlers.count == 0
                && (mode.getNextType() == 0 || mode.getNextType() == -1
                || mode.getType() == 21)
                && (tool.isFree() || tool.isMoving());

        this.miniMap.setEnabled(enableMap);

        boolean showInfo = !this.infoPanel.isBarHidden()
                && this.infoPanel.panel.collapsed
                && !busy
                && !isBusy();

        this.infoPanel.panel.track.setVisible(showInfo);

        boolean showZoneOverlay = enableMap
                && this.miniMap.isCollapsed()
                && !isBusy();

        this.overlayButton.setVisible(showZoneOverlay);

        // The achievement box is shown only when not already parented, and hidden in every other
        // case.
        if (enableMap && this.miniMap.isCollapsed()) {
            if (this.achievementQueue.box.parent == null) {
                this.achievementQueue.show();
            }
            return;
        }
        this.achievementQueue.hide();
    }

    /**
     * Picks the two soft key labels by priority: popup, mode menu, dialog, then cursor tool state
     * with both menus closed, then the open menu. Label 430 disables its key. Nothing runs while a
     * mode change is queued.
     */
    private void updateSoftKeys() {
        Game session = ((GameMain) simcitydeluxe.game.main).state.cityStart.session;
        if (session.mode.hasPendingMode()) {
            return;
        }

        BuildTool tool = ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor();

        int leftLabel = 430;

        boolean gameMenuOpen = this.gameMenu.menu.isOpen();
        boolean buildMenuOpen = this.buildMenu.menu.isOpen();

        boolean selectable = true;

        if (this.keyBadge != null) {
            this.keyBadge.setVisible(false);
        }

        int badge = 0;
        int rightLabel;

        select: {
            if (this.popup != null) {
                leftLabel = 424;
                rightLabel = 430;
            } else if (this.modeMenu != null) {
                leftLabel = this.modeMenu.getLeftLabel();
                rightLabel = this.modeMenu.getRightLabel();
            } else if (this.pendingDialog != null) {
                leftLabel = 422;
                rightLabel = 425;
            } else if (!buildMenuOpen && !gameMenuOpen) {
                if (6 == tool.mode) {
                    leftLabel = 428;
                    rightLabel = 432;
                } else if (tool.isBuildingTool()) {
                    if (tool.canApply()) {
                        leftLabel = 428;
                    } else {
                        leftLabel = 430;
                    }

                    rightLabel = 432;
                } else if (tool.isInspecting()) {
                    leftLabel = 430;

                    CityBuilding building;
                    // Inspecting a damaged building whose type is not kind 4 offers label 435
                    // instead of 430.
                    if (tool.hasTarget()
                            && (building = (CityBuilding) tool.target).isDamaged()
                            && !building.typeTable.kindMatches(building.type, (byte) 4)) {
                        leftLabel = 435;
                    }

                    rightLabel = 434;
                } else if (tool.isRoadTool()) {
                    if (tool.canApply()) {
                        leftLabel = 426;
                    } else {
                        leftLabel = 430;
                    }

                    rightLabel = 432;
                } else if (tool.isZoneTool()) {
                    if (TileMap.getCurrent().isRoadAt(tool.getX(), tool.getY())) {
                        leftLabel = 430;
                    } else {
                        leftLabel = 426;
                    }

                    rightLabel = 432;
                } else if (tool.isPlacing()) {
                    // Mode 4 gets label 429. In a tutorial a started selection must span at least
                    // 3 by 3 before label 427 replaces the default 430.
                    if (4 == tool.mode) {
                        leftLabel = 429;
                    } else if (!((GameMain) simcitydeluxe.game.main).state.cityStart.isTutorial()
                            || !((GameMain) simcitydeluxe.game.main).state.cityStart.city
                            .grid.selector.isStarted()
                            || isZoneLargeEnough()) {
                        leftLabel = 427;
                    }
                    rightLabel = 433;
                } else {
                    rightLabel = 431;

                    if (!session.placement.isTaskBlocking()) {
                        leftLabel = 421;

                        SaveBuffer dialogItem = ((GameMain) simcitydeluxe.game.main).state.cityStart.saveBuffer;
                        // Save flag 2 gives badge 1 and flag 4 gives badge 2, checked in that
                        // order. A tutorial with no target gives badge 3.
                        if (dialogItem.contains((byte) 2)) {
                            badge = 1;
                        } else if (dialogItem.contains((byte) 4)) {
                            badge = 2;
                        } else if (((GameMain) simcitydeluxe.game.main).state.cityStart.isTutorial()
                                && TurnState.getInstance().hasNoTarget()) {
                            badge = 3;
                        }
                    }
                }
            } else {
                leftLabel = 422;
                rightLabel = 425;

                // A build cell whose value is 1 disables the left key and skips the game menu
                // check.
                if (buildMenuOpen) {
                    if (this.buildMenu.menu.getCell(this.buildMenu.menu.categories.selectedIndex,
                            this.buildMenu.menu.currentIndex()) == 1) {
                        leftLabel = 430;
                        selectable = false;
                        break select;
                    }
                }

                if (gameMenuOpen && !this.gameMenu.menu.canConfirm()) {
                    leftLabel = 430;
                    selectable = false;
                }
            }
        }

        this.leftKeyLabel = setKeyLabel(this.strings,
                this.leftPanel, this.leftKeyLabel, leftLabel, 34);

        this.rightKeyLabel = setKeyLabel(this.strings,
                this.rightPanel, this.rightKeyLabel, rightLabel, 35);

        this.updateKeyBadge((byte) badge);

        // Badge 1 is never animated here. Event 12 starts its animation directly.
        if (badge != 1) {
            this.animateKeyBadge((byte) badge);
        }

        this.leftPanel.setEnabledState(selectable && leftLabel != 430);
        this.rightPanel.setEnabledState(rightLabel != 430);
    }

    /**
     * Always sets the key's command. The text is looked up and replaced only when the label id
     * changed, and the returned id becomes the new shown value.
     */
    private static int setKeyLabel(ObjectGraphReader strings, ToggleController softKey, int shown, int label, int command) {
        softKey.setCommand(command);

        if (shown != label) {
            ShortString item = (ShortString) strings.getObjectAt(label);
            ((WrappedTextView) softKey.button.childAt(1)).setText(item);
        }
        return label;
    }

    /**
     * Starts the clock at speed 1 only when it is stopped, and leaves any other speed as it is.
     */
    private void startSimulation() {
        GameClock clock = ((GameMain) simcitydeluxe.game.main).state.cityStart.session.clock;
        if (clock.speed == 0) {
            clock.speed = 1;
            this.topBar.panel.setSpeed((byte) 1);
        }
    }

    /**
     * Scrolls the viewport to the cursor and moves any started road drag, zone selector or toolbox
     * tool to it. The top bar is refreshed when any of them moved.
     */
    private void updateView(boolean instant, boolean refresh, boolean decorate) {
        BuildTool cursor = TileMap.getCurrent().cursor;

        MapView viewport = this.cityView.viewport;
        int cursorX = cursor.getX();
        int cursorY = cursor.getY();

        if (!cursor.isInspecting()) {
            BuildingRenderer marker = this.cityView.overlay;
            marker.blinkTimer = 0;
            marker.frame = 0;
        }

        int tileWidth = 1;
        int tileHeight = 1;
        // Placing scrolls to a 1 by 1 area, and other tools use the cursor's size.
        if (!cursor.isPlacing()) {
            tileWidth = cursor.getSize();
            tileHeight = cursor.getSize();
        }

        viewport.scrollToTarget(cursorX, cursorY, tileWidth, tileHeight, instant, refresh, decorate);

        CityModel model = ((GameMain) simcitydeluxe.game.main).state.cityStart.city;
        boolean updated = false;

        RoadBuilder roads;
        if ((roads = model.roads).dragState.active) {
            DragState dragState = roads.dragState;

            if (cursorX != dragState.lastX || cursorY != dragState.lastY) {
                if (cursorX == dragState.prevX && cursorY == dragState.prevY) {
                    // Stepping back onto the previous tile undoes the last road segment
                    dragState.terrain.undo();

                    // The refund of 10 applies only when the segment just undone was neither a
                    // planned road nor an existing road.
                    if (dragState.canContinue
                            && !dragState.terrain.isPlannedRoad(dragState.lastX, dragState.lastY)
                            && !TileCoord.isRoad(dragState.terrain.getTile(dragState.lastX, dragState.lastY))) {
                        dragState.budget.addCost(-10);
                    }

                    TileMap pathFinder = dragState.terrain;
                    int depth = 0;
                    boolean valid;
                    while (true) {
                        if (depth >= pathFinder.historyCount()) {
                            valid = true;
                            break;
                        }
                        // Tile indexes sit at every fourth stack entry. Any history tile whose low
                        // byte is 16 stops the drag from continuing.
                        if ((pathFinder.tiles[pathFinder.stack.items[depth << 2]] & 0xff) == 16) {
                            valid = false;
                            break;
                        }
                        depth++;
                    }

                    dragState.canContinue = valid;
                    if (dragState.canContinue) {
                        dragState.terrain.markValid(true);
                    }

                    int last = dragState.terrain.historyCount();
                    if (last > 1) {
                        last -= 2;

                        // Indexes are y * 252 + x. For example, 2525 gives x 5 and y 10.
                        int nextX = dragState.terrain.stack.items[last << 2] % 252;
                        int nextY = dragState.terrain.stack.items[last << 2] / 252;

                        // Walks back from the second-to-last entry to the nearest one with state
                        // bit 0 set that is not the cursor tile. When none is found, prev becomes
                        // -1, -1.
                        while (last >= 0 && ((dragState.terrain.getStateOf(last) & 1) != 1
                                || nextX == cursorX && nextY == cursorY)) {
                            if (--last < 0) {
                                nextX = -1;
                                nextY = -1;
                                continue;
                            }

                            nextX = dragState.terrain.stack.items[last << 2] % 252;
                            nextY = dragState.terrain.stack.items[last << 2] / 252;
                        }

                        dragState.prevX = nextX;
                        dragState.prevY = nextY;
                    } else {
                        dragState.prevX = -1;
                        dragState.prevY = -1;
                    }

                    dragState.lastX = cursorX;
                    dragState.lastY = cursorY;
                } else {
                    // Any other new tile extends the drag.
                    dragState.dragTo(cursorX, cursorY);
                }
            }

            updated = true;
            this.cityView.invalidate();
        }
        BuildingGrid buildingGrid;
        if ((buildingGrid = model.grid).selector.isStarted()) {
            buildingGrid.selector.moveTo(cursorX, cursorY);
            updated = true;
        }
        WorldUtils toolbox;
        if ((toolbox = model.toolbox).tool.isStarted()) {
            toolbox.tool.moveTo(cursorX, cursorY);
            updated = true;
        }
        if (updated) {
            this.topBar.update();
        }
    }

    /**
     * Pushes onto the stack and refreshes the buttons, which disables the minimap while any
     * overlay is open.
     */
    private void addInputHandler(ScreenState inputHandler) {
        this.inputHandlers.items[this.inputHandlers.count++] = inputHandler;

        this.updateButtons();
    }

    private void removeInputHandler(ScreenState handler, boolean refresh) {
        LayerList inputHandlers = this.inputHandlers;
        for (int i = 0; i < inputHandlers.count; i++) {
            if (handler == inputHandlers.items[i]) {
                inputHandlers.count--;
                // Swap removal: the last handler fills the gap, so the order of the remaining
                // handlers changes.
                inputHandlers.items[i] = inputHandlers.items[inputHandlers.count];
                inputHandlers.items[inputHandlers.count] = null;
            }
        }

        if (refresh) {
            this.updateButtons();
        }
    }

    /**
     * True in any tutorial or while the tracker has a tip. Soft keys, buttons and key 16 use it as
     * a block.
     */
    private static boolean isBusy() {
        return ((GameMain) simcitydeluxe.game.main).state.cityStart.isTutorial()
                || DemandTracker.getInstance().hasTip();
    }

    private void dismissPopup(boolean refresh) {
        if (this.popup != null) {
            this.popup.stop();
            this.removeInputHandler(this.popup, refresh);
            this.popup = null;
        }
    }

    /**
     * Closing refreshes the stack only when b is false. The info bar comes back when i0 is set and
     * the next tool type is 0, or when neither flag is set and the tool type is 21 or 23.
     */
    private void dismissDialog(boolean i0, boolean b) {
        if (this.pendingDialog != null) {
            this.pendingDialog.stop();
            this.removeInputHandler(this.pendingDialog, !b);

            this.pendingDialog = null;

            if (i0
                    && Tool.getCurrent().getNextType() == 0
                    || !i0 && !b && Tool.getCurrent().getType() == 21
                    || !i0 && !b && Tool.getCurrent().getType() == 23) {

                showInfo();
            }
        }
    }

    /**
     * Hides the info bar and opens the build menu before setting buildMode, so updateButtons
     * disables the minimap. The cursor is then set to mode 0.
     */
    private void enterBuildMode() {
        CityStartState state = ((GameMain) simcitydeluxe.game.main).state.cityStart;

        this.infoPanel.setState(true, false);
        this.hideInfo();

        this.buildMenu.menu.open(false);

        state.ui.buildMode = true;

        this.updateButtons();

        state.terrain.cursor.mode = 0;
    }

    private void exitBuildMode(boolean resetCursor, boolean immediate) {
        ((GameMain) simcitydeluxe.game.main).state.cityStart.ui.buildMode = false;

        // buildMode is cleared before showInfo runs, so its updateButtons sees the menu as gone.
        // In tutorials showInfo does nothing.
        this.buildMenu.menu.close(immediate, resetCursor);

        this.showInfo();
    }

    private void enterGameMenu() {
        CityStartState state = ((GameMain) simcitydeluxe.game.main).state.cityStart;

        this.infoPanel.setState(true, false);
        this.hideInfo();

        this.gameMenu.menu.open(false);

        state.ui.gameMenuMode = true;

        this.updateButtons();

        state.terrain.cursor.mode = 0;

        // With no popup open, the tip for the current entry is offered right away.
        if (this.popup == null) {
            this.showGameMenuTip();
        }
    }

    private void exitGameMenu(boolean immediate, boolean resetCursor) {
        ((GameMain) simcitydeluxe.game.main).state.cityStart.ui.gameMenuMode = false;

        this.gameMenu.menu.close(immediate, resetCursor);

        this.showInfo();
    }

    /**
     * Never shows the bar in a tutorial. The map frame is laid out again only when visibility
     * actually changes.
     */
    private void showInfo() {
        if (!((GameMain) simcitydeluxe.game.main).state.cityStart.isTutorial()) {
            HudController hud = this.infoPanel;
            if (!hud.panel.barSprite.isVisible()) {
                hud.panel.barSprite.setVisible(true);

                hud.game.layoutMapFrame();
            }

            this.updateButtons();
        }
    }

    private void hideInfo() {
        HudController hud = this.infoPanel;
        if (hud.panel.barSprite.isVisible()) {
            hud.panel.barSprite.setVisible(false);

            hud.game.layoutMapFrame();
        }
    }

    /**
     * Selects the zone type, adds its cost as pending and switches the cursor to mode 8.
     */
    private void applyZone(int category, int selection) {
        CityStartState state = ((GameMain) simcitydeluxe.game.main).state.cityStart;

        TerrainData zones = state.buildingTypes;

        // The type table row is category + 3. For example, category 3 reads row 6.
        byte baseType = zones.getType((byte) category - 1 + 4, selection);

        state.ui.zoneTypes[0] = baseType;

        int cost = zones.readValue(baseType, 2, false, false);
        ((GameMain) simcitydeluxe.game.main).state.cityStart.session.budget.addCost(cost);

        this.topBar.update();

        BuildTool tool = state.terrain.cursor;
        tool.target = null;
        tool.mode = 8;
        tool.applyMode();
    }

    /**
     * Returns true whenever a tool branch matched, even if that tool then did nothing, and false
     * only when no tool or action applies, which lets the confirm key open the build menu.
     */
    private boolean applyTool() {
        CityStartState cityStart = ((GameMain) simcitydeluxe.game.main).state.cityStart;

        CityModel model = ((GameMain) simcitydeluxe.game.main).state.cityStart.city;

        WorldUtils toolbox = model.toolbox;
        BuildingGrid buildingGrid = model.grid;
        RoadBuilder roadTool = model.roads;

        BuildTool cursor = ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor();
        int x = cursor.getX();
        int y = cursor.getY();

        if (cursor.isBuildingTool()) {
            byte zoneType = (byte) cityStart.ui.zoneTypes[0];

            if (cityStart.canPlaceAt(x, y, cityStart.buildingTypes.getSize(zoneType))) {

                Budget budget = cityStart.session.budget;
                // The pending cost is committed into the balance before building.
                int amount = budget.funds - budget.pendingCost;
                budget.pendingCost = 0;
                budget.setBalance(amount);

                boolean isActionDone = true;

                // A waiting session stops its mode, and a tutorial placement is not counted as
                // done.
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
                    // Tutorial stage 11 finishes on type 92 and stage 13 on type 88.
                    if ((ts.stage == 11 && placedType == 92)
                            || (ts.stage == 13 && placedType == 88)) {

                        ts.finish();
                    }
                }

                this.resetCursorMode();
            }
            return true;
        } else if (toolbox.tool.isStarted()) {
            toolbox.tool.reset();

            this.resetCursorMode();
            playSound(4);

            return true;
        } else if (cursor.isBulldozing()) {
            toolbox.tool.start(x, y);
            cityStart.markChanged();

            return true;
        } else if (cursor.isInspecting()) {
            CityBuilding building;
            // Only a damaged building whose type is not kind 4 starts placement task 0 at the
            // cursor.
            if (cursor.hasTarget()
                    && (building = (CityBuilding) model.map.findEntityAt(x, y)).isDamaged()
                    && !building.typeTable.kindMatches(building.type, (byte) 4)) {

                ((GameMain) simcitydeluxe.game.main).state.cityStart.session.placement.start((byte) 0,
                        (CityBuilding) model.map.findEntityAt(x, y), true);
            }

            return true;
        } else if (cursor.isZoneTool()) {
            byte kind = cityStart.ui.paintKind;
            byte level = cityStart.ui.paintSize;

            FundsAdjuster selector = buildingGrid.selector;
            selector.start(x, y);

            selector.kind = kind;
            selector.level = level;

            TileMap pathFinder = selector.map;
            pathFinder.recording = true;

            // Zones are painted with id kind * 3 + level. Levels 0, 1 and 2 cost 10, 20 and 40 per
            // tile; for example, 6 tiles at level 1 add 120 to the pending cost.
            int tileCount = pathFinder.paintZone(kind * 3 + level,
                    x,
                    y,
                    1, 1);

            int costPerTile;
            switch (selector.level) {
                case 0:
                    costPerTile = 10;
                    break;
                case 1:
                    costPerTile = 20;
                    break;
                case 2:
                    costPerTile = 40;
                    break;
                default:
                    costPerTile = 0;
                    break;
            }

            ((GameMain) simcitydeluxe.game.main).state.cityStart.session.budget.addCost(tileCount * costPerTile);

            cityStart.markChanged();

            return true;
        } else if (buildingGrid.selector.isStarted()) {
            if (cityStart.isTutorial()) {
                // In a tutorial a selection smaller than 3 by 3 is not committed but still returns
                // true. Stages 6, 22 and 9 finish when the new building is not fully occupied.
                if (!isZoneLargeEnough()) {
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
        } else if (cursor.isRoadTool()) {
            if (roadTool.canPlaceRoad(x, y)) {
                DragState builder = roadTool.dragState;
                // Starts a road drag at the cursor, and recording lets the later steps undo or
                // finish the path.
                builder.active = true;
                builder.canContinue = true;
                builder.terrain.recording = true;
                builder.dragTo(x, y);

                cityStart.markChanged();
            }

            return true;
        } else if (roadTool.dragState.active) {
            boolean canFinish = roadTool.dragState.canContinue;
            if (canFinish) {
                DragState dragState = roadTool.dragState;
                dragState.active = false;
                dragState.canContinue = true;

                dragState.lastX = -1;
                dragState.lastY = -1;
                dragState.prevX = -1;
                dragState.prevY = -1;

                TileMap pathFinder = dragState.terrain;

                int tileCount = 0;
                boolean atMinX = false;
                boolean atMaxX = false;
                boolean atMinY = false;
                boolean atMaxY = false;

                // Turn every planned tile of the path into a finished road tile
                for (int i = 0; i < pathFinder.historyCount(); i++) {
                    int tileIndex = pathFinder.stack.items[i << 2];
                    // Only tiles whose high byte is not 0xa6 are changed, and only those whose
                    // saved tile was not already 0xa6 are charged.
                    if ((pathFinder.tiles[tileIndex] & 0xff00) != 0xa600) {
                        if ((pathFinder.getSavedTile(i) & 0xff00) != 0xa600) {
                            tileCount++;
                        }

                        // & binds tighter than |, so the tile keeps its low byte and gets high
                        // byte 0xa6.
                        pathFinder.tiles[tileIndex] = (short) (0xa600
                                | pathFinder.tiles[tileIndex] & 0xff);

                        pathFinder.flags.setBit(tileIndex, false);

                        int tx = tileIndex % 252;
                        int ty = tileIndex / 252;

                        ((GameMain) simcitydeluxe.game.main).state.cityStart.city.clearArea(tx, ty, 1);
                        pathFinder.setRoad(tx, ty, true);

                        // Columns 84 and 167 and rows 42 and 125 are the edges checked here. A
                        // path touching both x edges or both y edges unlocks achievement 15.
                        if (tx == 84) {
                            atMinX = true;
                        } else if (tx == 167) {
                            atMaxX = true;
                        }

                        if (ty == 42) {
                            atMinY = true;
                        } else if (ty == 125) {
                            atMaxY = true;
                        }

                        if (model.map.hasEntityAt(tx, ty)) {
                            model.map.removeEntityAt(tx, ty);
                        }
                    }
                }

                pathFinder.recording = false;
                pathFinder.stack.size = 0;

                if (atMinX
                        && atMaxX
                        || atMinY
                        && atMaxY) {

                    SharedHolder.getInstance().achievements.unlock(15);
                }

                // The charge is made for newly built tiles only, and then the pending cost is
                // committed into the balance.
                dragState.budget.addAmount(tileCount, (byte) 4);

                Budget budget = dragState.budget;
                int amount = budget.funds - budget.pendingCost;
                budget.pendingCost = 0;
                budget.setBalance(amount);

                roadTool.rebuildCornerMarkers();
            } else {
                roadTool.dragState.reset();
            }

            if (canFinish) {
                TurnState turn;
                if (cityStart.isTutorial()
                        && (turn = TurnState.getInstance()).stage == 17) {

                    boolean allSupplied = true;

                    // Tutorial stage 17 ticks the grid, runs a period end with the overlay briefly
                    // visible, then checks supply.
                    model.grid.tick();

                    GameAccess.getInstance().setVisible(true);
                    model.onPeriodEnd();
                    GameAccess.getInstance().setVisible(false);

                    int i = 0;
                    boolean supplied;
                    // Only the first building of each of the three lists is checked. Empty lists
                    // count as supplied.
                    for (; i < 3 && allSupplied; allSupplied &= supplied, i++) {
                        NodeIterator blockCursor =
                                ((GameMain) simcitydeluxe.game.main).state.cityStart.city.grid.buildingCursors[i];
                        blockCursor.current = null;
                        blockCursor.next = blockCursor.list.head;

                        if (blockCursor.hasNext()) {
                            supplied = ((Building) blockCursor.next()).isFullySupplied();
                        } else {
                            supplied = true;
                        }
                    }

                    if (allSupplied) {
                        ObjectList buildings = CityManager.getInstance().allBuildings;
                        for (int j = 0; j < buildings.size; j++) {
                            allSupplied &= !((CityBuilding) buildings.get(j)).hasDeficientBranch();
                        }
                    }

                    // Full supply moves the tutorial to stage 19, otherwise to stage 18.
                    if (allSupplied) {
                        turn.goToStage(19);
                    } else {
                        turn.goToStage(18);
                    }
                }

                this.cityView.invalidate();
            }

            this.resetCursorMode();

            return true;
        }
        return false;
    }

    /**
     * Steps the cursor back to its base mode and clears any started selector, road drag or toolbox
     * action. Returns true when anything was cancelled.
     */
    private boolean cancelAction() {
        CityStartState cityStart = ((GameMain) simcitydeluxe.game.main).state.cityStart;

        boolean cancelled = false;

        CityModel model = ((GameMain) simcitydeluxe.game.main).state.cityStart.city;

        BuildingGrid buildingGrid = model.grid;
        RoadBuilder roads = model.roads;
        WorldUtils toolbox = model.toolbox;

        BuildTool tool = ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor();
        if (tool.hasPlacementTool() || tool.isBulldozing()
                || tool.isInspecting() || tool.isPlacing()) {

            // A started action keeps its tool: the selector returns to mode 10, the drag to 9 and
            // the toolbox to 6. With none started, the cursor resets to mode 1.
            if (buildingGrid.selector.isStarted()) {
                BuildTool cursor = cityStart.terrain.cursor;
                cursor.target = null;
                cursor.mode = 10;
                cursor.applyMode();
            } else if (roads.dragState.active) {
                BuildTool cursor = cityStart.terrain.cursor;
                cursor.target = null;
                cursor.mode = 9;
                cursor.applyMode();
            } else if (toolbox.tool.isStarted()) {
                BuildTool cursor = cityStart.terrain.cursor;
                cursor.target = null;
                cursor.mode = 6;
                cursor.applyMode();
            } else {
                this.resetCursorMode();
            }

            this.updateCursorImage();

            this.cityView.setPaused(false);
            this.cityView.invalidate();

            cancelled = true;

            cityStart.session.budget.pendingCost = 0;
        }

        // These clears run even when the tool check above failed, so a started action is always
        // dropped.
        if (buildingGrid.selector.isStarted()) {
            FundsAdjuster selector = buildingGrid.selector;
            selector.map.clearHistory();

            ((GameMain) simcitydeluxe.game.main).state.cityStart
                    .session.budget.pendingCost = 0;

            selector.clear();

            cancelled = true;
        }
        if (roads.dragState.active) {
            roads.dragState.reset();
            cancelled = true;
        }
        if (toolbox.tool.isStarted()) {
            toolbox.tool.clear();
            cancelled = true;
        }

        this.topBar.update();

        return cancelled;
    }

    /**
     * Mode 1 is the plain cursor. Committing it is followed by refreshing the cursor image and the
     * buttons.
     */
    private void resetCursorMode() {
        BuildTool modeTool = ((GameMain) simcitydeluxe.game.main)
                .state.cityStart.terrain.cursor;

        modeTool.mode = 1;
        modeTool.commit();

        this.updateCursorImage();

        this.updateButtons();
    }

    private void updateCursorImage() {
        BuildTool tool = ((GameMain) simcitydeluxe.game.main).state.cityStart.getCursor();
        // Sprite sheet index: 0 by default, 1 for bulldozing, 2 for inspecting, 6 for roads or
        // mode 5, and 3 plus the paint kind for painting.
        byte index = 0;
        if (tool.isBulldozing()) {
            index = 1;
        } else if (tool.isInspecting()) {
            index = 2;
        } else if (tool.isRoadTool() || 5 == tool.mode) {
            index = 6;
        } else if (tool.isPainting()) {
            index = (byte) (3 + ((GameMain) simcitydeluxe.game.main).state.cityStart.ui.paintKind);
        }

        CityScreen screen = this.cityView;
        SpriteSheet cursorImage = screen.sprites[index];
        screen.overlay.sprites = cursorImage;
    }

    /**
     * Opens popup mode only when the tracker allows it. Modes 0 and 1 show the info bar and all
     * others hide it. The mode is recorded as seen and track 5 is queued.
     */
    private boolean tryOpenPopup(byte mode) {
        DemandTracker tracker = DemandTracker.getInstance();

        boolean opened = false;
        if (tracker.canShow(mode)) {
            if (mode != 0 && 1 != mode) {
                this.hideInfo();
            } else {
                this.showInfo();
            }

            tracker.page = 1;
            tracker.shown = mode;
            tracker.seen[mode] = true;

            this.popup = new CityScreen3(this);
            this.addInputHandler(this.popup);

            opened = true;

            ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.pendingTrack = 5;
        }
        return opened;
    }

    /**
     * Category 2 offers popup 2 for selection 0 and popup 7 for selection 1. Category 4 always
     * offers popup 3.
     */
    private void showGameMenuTip() {
        byte category = this.gameMenu.menu.getCategory();

        if (category == 2) {
            int selection = this.gameMenu.menu.currentIndex();

            if (selection == 0) {
                this.tryOpenPopup((byte) 2);
                return;
            }
            if (selection == 1) {
                this.tryOpenPopup((byte) 7);
                return;
            }
        } else if (category == 4) {
            this.tryOpenPopup((byte) 3);
        }
    }

    /**
     * Requires a selection spanning at least 3 tiles on both axes.
     */
    private static boolean isZoneLargeEnough() {
        BuildingGrid grid = ((GameMain) simcitydeluxe.game.main).state.cityStart.city.grid;

        return grid.selector.getSpanX() >= 3 && grid.selector.getSpanY() >= 3;
    }

    /**
     * Rewinds the kind's iterator to its list head and returns the first building, or null when
     * the list is empty.
     */
    private static Building findBuilding(byte kind) {
        NodeIterator cursor = ((GameMain) simcitydeluxe.game.main).state.cityStart.city.grid.buildingCursors[kind];
        cursor.current = null;
        cursor.next = cursor.list.head;

        return cursor.hasNext() ? (Building) cursor.next() : null;
    }

    private void updateKeyBadge(byte type) {
        if (this.keyBadge != null) {
            if (type == 0) {
                this.keyBadge.setVisible(false);
                return;
            }

            int resId;

            // Type 1 uses slot 18 and type 3 uses slot 17. Every other nonzero type uses slot 19.
            if (type == 1) {
                resId = 18;
            } else if (type == 3) {
                resId = 17;
            } else {
                resId = 19;
            }

            SpriteSheet image = (SpriteSheet) this.script.getObjectAt(resId);
            FrameSprite sprite = this.keyBadge;
            sprite.tiles = image;
            // Reapplying the current frame index makes the new sheet take effect.
            sprite.setIndex(sprite.currentIndex);

            this.keyBadge.setVisible(true);

            // Place the badge just right of the left soft key text
            short x = (short) (((WrappedTextView) this.leftPanel.button.childAt(1)).lineWidths[0] + 8);
            this.keyBadge.setPosition(x, this.keyBadge.y);
        }
    }

    private void animateKeyBadge(byte type) {
        if (this.keyBadge != null && this.badgeAnimation != null) {
            // Types 0 and 3 stop the animation. Other types attach it only when the group is
            // stopped.
            if (type == 0 || type == 3) {
                this.badgeAnimation.total = 0;
                this.badgeAnimation.paused = true;

                this.badgeAnimation.stop();
                return;
            }
            if (this.badgeAnimation.isStopped()) {
                PositionedObject animation = (PositionedObject) this.script.getObjectAt(20);

                this.badgeAnimation.addChild(animation);
                this.badgeAnimation.paused = false;
            }
        }
    }

    /**
     * Plays only when sound is enabled, and always sets a 3500 timeout.
     */
    private static void playSound(int track) {
        if (((GameMain) simcitydeluxe.game.main).state.sound.enabled) {
            SpriteAnimator sound = ((GameMain) simcitydeluxe.game.main).state.sound;
            sound.playTrack(track);
            sound.timeout = 3500;
        }
    }
}
