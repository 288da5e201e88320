/**
 * A screen base that ties a funds bar, a ticker held by a MenuHolder, and a sound bank to the page
 * lifecycle. init builds the bar from the subclass's createView and requests the ticker archive
 * and sound bank from ImageCache. isReady stays false until that archive is loaded. bind then
 * reads the ticker's board, font and label count from the archive. refreshButtons lays out the
 * ticker and puts it on the timeline. release undoes all of this and returns the cache entries,
 * while subclasses fill the empty hooks.
 */
public abstract class ScreenBase extends ZonePanel {
    
    public FundsDisplay topBar;

    public MenuHolder controller;
        
    public byte pendingEvent;

    private ChannelState soundBank;
    
    public ScreenBase(int index, int resourceId) {
        super(index, resourceId);
        // pendingEvent starts at 15 and is set back to 15 in release.
        this.pendingEvent = 15;
    }
    
    /**
     * While sound is active and the track is below 9, it switches to track 9 and starts a 25000
     * countdown. Later frames subtract delta and move to the next track once the countdown reaches
     * zero; at a delta of 40 that takes 625 frames.
     */
    public void onFrame(int time, final int delta) {
        final SpriteAnimator sound = ((GameMain) simcitydeluxe.game.main).state.sound;
        if (sound.isActive()) {
            if (sound.track < 9) {
                sound.track = 9;
                sound.playTrack(sound.track);
                sound.timeout = 25000;
            } else if (sound.timeout > 0) {
                sound.timeout -= delta;
                if (sound.timeout <= 0)
                    sound.nextTrack();
            }
        }
        super.onFrame(time, delta);
    }
    
    public void init() {
        super.init();
        this.topBar = new FundsDisplay(this.createView().hud);
        this.controller = new MenuHolder(((GameMain)(simcitydeluxe.game.main)).state.ticker);
        // The archive is only requested here; isReady waits for it to load, and bind reads from
        // it.
        this.controller.ticker.archive = ImageCache.getEntry(1376298);
        this.soundBank = ImageCache.getEntry(196614);
        ((GameMain)(simcitydeluxe.game.main)).state.sound.banks.primary = this.soundBank;
        ((GameMain)(simcitydeluxe.game.main)).state.sound.selectMusic();
    }
    
    /**
     * The controller check lets release run even when init never did. The ticker leaves the
     * timeline before its board and labels are detached, and each cache entry is released once and
     * nulled.
     */
    public void release() {
        if (this.controller != null) {
            final MenuHolder controller = this.controller;
            final TileRackUpdater ticker = controller.ticker;
            ticker.leaveTimeline();
            if (ticker.board != null) {
                ticker.board.setParent(null);
                ticker.board = null;
            }
            if (ticker.labels != null) {
                for (int i = 0; i < ticker.labelCount; ++i) {
                    if (ticker.labels[i] != null) {
                        ticker.labels[i].setParent(null);
                        ticker.labels[i].setStyle((CityRef) null);
                        ticker.labels[i] = null;
                    }
                }
                ticker.labels = null;
            }
            ticker.font = null;
            if (ticker.archive != null) {
                ImageCache.release(ticker.archive);
                ticker.archive = null;
            }
            controller.ticker = null;
        }
        this.topBar = null;
        this.controller = null;
        this.pendingEvent = 15;
        final SpriteAnimator sound = ((GameMain)(simcitydeluxe.game.main)).state.sound;
        sound.clear();
        sound.reset();
        sound.banks.primary = null;
        if (this.soundBank != null) {
            ImageCache.release(this.soundBank);
            this.soundBank = null;
        }
        if (sound.musicBank != null) {
            ImageCache.release(sound.musicBank);
            sound.musicBank = null;
        }
        super.release();
    }
    
    /**
     * Needs bind to have filled board, font and labelCount. Each label starts empty, zero wide and
     * just past the right edge, at x 240 plus its index, inside the clipped 240-wide ticker.
     */
    public void refreshButtons() {
        super.refreshButtons();
        final TileRackUpdater ticker = this.controller.ticker;
        ticker.accumulator = 0;
        ticker.progress = 0;
        ticker.setPosition((short) 0, (short) 20);
        ticker.setSize((short) 240, (short) 20);
        ticker.clipsChildren = true;
        ticker.board.setParent(ticker);
        ticker.board.invalidate();
        ticker.labels = new WrappedTextView[ticker.labelCount];
        for (int i = 0; i < ticker.labelCount; ++i) {
            ticker.labels[i] = new WrappedTextView();
            final WrappedTextView label = ticker.labels[i];
            if (label.parent == null) {
                label.setParent(ticker);
                label.setWrapping(false);
                label.setText(new ShortString('\0'));
                label.setPosition((short)(i + 240), (short) 2);
                label.setStyle(ticker.font);
                label.setSize((short)  0, label.getLineHeight());
            }
        }
        ticker.active = false;
        simcitydeluxe.game.main.timeline.addChild(ticker);
        final Tool tool = ((GameMain)(simcitydeluxe.game.main)).state.cityStart.session.mode.currentMode;
        // The ticker is active only when the current mode's tool can activate.
        if (tool.canActivate())
            this.controller.ticker.active = true;
        final SpriteAnimator sound = ((GameMain)(simcitydeluxe.game.main)).state.sound;
        sound.track = 10;
        if (sound.isActive())
            sound.nextTrack();
        this.activate();
    }

    /** The page's own step once its soft keys and ticker are up. */
    public void activate() {
    }

    /** The page's own loading step once the page record is bound. */
    public void loadResources() {
    }
    
    /**
     * Archive slot 0 holds the board, slot 1 the boxed label count and slot 2 the font. Call this
     * only once isReady is true, since archive.source is read without a check.
     */
    public void bind() {
        super.bind();
        final TileRackUpdater ticker = this.controller.ticker;
        final ObjectGraphReader source = ticker.archive.source;
        ticker.board = (SceneNode) (source.getObjectAt(0));
        ticker.font = (CityRef) (source.getObjectAt(2));
        ticker.labelCount = (Integer)(source.getObjectAt(1));
        this.loadResources();
    }
    
    public void takeFocus() {
        super.takeFocus();
    }
    
    public boolean isReady() {
        final MenuHolder controller = this.controller;
        // Checks run in order, so a missing ticker or archive returns false before being
        // dereferenced. controller itself must exist, so init has to run first.
        return (controller.ticker != null
                && controller.ticker.archive != null
                && controller.ticker.archive.isLoaded()
                && super.isReady());
    }
    
    public abstract ScreenPanel createView();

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
