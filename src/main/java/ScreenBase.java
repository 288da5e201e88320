public abstract class ScreenBase extends ZonePanel {
    
    public FundsDisplay pane;

    public MenuHolder controller;
        
    public byte pendingEvent;

    private ChannelState panel;
    
    public ScreenBase(int kind, int side) {
        super(kind, side);
        this.pendingEvent = 15;
    }
    
    public void onFrame(int index, final int delta) {
        final SpriteAnimator animation = ((GameMain) simcitydeluxe.game.main).state.sound;
        if (animation.isActive()) {
            if (animation.track < 9) {
                animation.track = 9;
                ((InputHandler) ((GameMain) simcitydeluxe.game.main).state.sound).playTrack(animation.track);
                animation.timeout = 25000;
            } else if (animation.timeout > 0) {
                animation.timeout -= delta;
                if (animation.timeout <= 0)
                    animation.nextTrack();
            }
        }
        super.onFrame(index, delta);
    }
    
    public void init() {
        super.init();
        this.pane = new FundsDisplay(this.createView().renderState);
        this.controller = new MenuHolder(((GameMain)(simcitydeluxe.game.main)).state.ticker);
        this.controller.menu.archive = ImageCache.getEntry(1376298);
        this.panel = ImageCache.getEntry(196614);
        ((GameMain)(simcitydeluxe.game.main)).state.sound.banks.primary = this.panel;
        ((GameMain)(simcitydeluxe.game.main)).state.sound.selectMusic();
    }
    
    public void release() {
        if (this.controller != null) {
            final MenuHolder controller = this.controller;
            final TileRackUpdater menu = controller.menu;
            menu.leaveTimeline();
            if (menu.board != null) {
                menu.board.setParent(null);
                menu.board = null;
            }
            if (menu.labels != null) {
                for (int i = 0; i < menu.labelCount; ++i) {
                    if (menu.labels[i] != null) {
                        menu.labels[i].setParent(null);
                        menu.labels[i].setStyle((CityRef) null);
                        menu.labels[i] = null;
                    }
                }
                menu.labels = null;
            }
            menu.font = null;
            if (menu.archive != null) {
                ImageCache.release(menu.archive);
                menu.archive = null;
            }
            controller.menu = null;
        }
        this.pane = null;
        this.controller = null;
        this.pendingEvent = 15;
        final SpriteAnimator animation = ((GameMain)(simcitydeluxe.game.main)).state.sound;
        animation.clear();
        animation.reset();
        animation.banks.primary = null;
        if (this.panel != null) {
            ImageCache.release(this.panel);
            this.panel = null;
        }
        if (animation.musicBank != null) {
            ImageCache.release(animation.musicBank);
            animation.musicBank = null;
        }
        super.release();
    }
    
    public void refreshButtons() {
        super.refreshButtons();
        final TileRackUpdater menu = this.controller.menu;
        menu.accumulator = 0;
        menu.progress = 0;
        menu.setPosition((short) 0, (short) 20);
        menu.setSize((short) 240, (short) 20);
        menu.clipsChildren = true;
        menu.board.setParent(menu);
        menu.board.invalidate();
        menu.labels = new WrappedTextView[menu.labelCount];
        for (int i = 0; i < menu.labelCount; ++i) {
            menu.labels[i] = new WrappedTextView();
            final WrappedTextView label = menu.labels[i];
            if (label.parent == null) {
                label.setParent(menu);
                label.setWrapping(false);
                label.setText(new ShortString('\0'));
                label.setPosition((short)(i + 240), (short) 2);
                label.setStyle(menu.font);
                label.setSize((short)  0, label.getLineHeight());
            }
        }
        menu.active = false;
        simcitydeluxe.game.main.timeline.addChild(menu);
        final Tool loader = ((GameMain)(simcitydeluxe.game.main)).state.cityStart.session.mode.currentMode;
        if (loader.canActivate())
            this.controller.menu.active = true;
        final SpriteAnimator animation = ((GameMain)(simcitydeluxe.game.main)).state.sound;
        animation.track = 10;
        if (animation.isActive())
            animation.nextTrack();
        this.activate();
    }

    /** The page's own step once its soft keys and ticker are up. */
    public void activate() {
    }

    /** The page's own loading step once the page record is bound. */
    public void loadResources() {
    }
    
    public void bind() {
        super.bind();
        final TileRackUpdater menu = this.controller.menu;
        final ObjectGraphReader source = menu.archive.source;
        menu.board = (SceneNode) (source.getObjectAt(0));
        menu.font = (CityRef) (source.getObjectAt(2));
        menu.labelCount = (Integer)(source.getObjectAt(1));
        this.loadResources();
    }
    
    public void takeFocus() {
        super.takeFocus();
    }
    
    public boolean isReady() {
        final MenuHolder controller = this.controller;
        return (controller.menu != null
                && controller.menu.archive != null
                && controller.menu.archive.isLoaded()
                && super.isReady());
    }
    
    public abstract ScreenPanel createView();
    
    public void setMode(byte mode) {
        this.onEvent(mode);
    }

    /** A screen event: the popups and menus report opening and closing by it. */
    public void onEvent(byte event) {
    }
    
    public void onShow() {
    }
    
    public void onHide() {
    }
    
    public void onResume() {
    }
    
}
