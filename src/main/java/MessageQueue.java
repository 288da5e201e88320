/**
 * Queues achievement notifications. Ids wait in pending while the first is shown in a box, move to
 * ready when it closes, and after a short countdown the first ready id is delivered. Delivery
 * pauses the clock, records the id as the last unlocked achievement and queues mode 2 with track
 * 5. The box is not created here and must be set before show, hide or closeMessage.
 */
public final class MessageQueue extends EmptyListener
{
    public StepPanel box;
    public TimerAction timerListener;
    private ScreenBase screen;
    private int delay;
    public IntArrayList pending;
    public IntArrayList ready;
    
    public MessageQueue(final ScreenBase screen) {
        this.screen = screen;
        this.timerListener = new TimerAction(this);
        this.pending = new IntArrayList(2, 1);
        this.ready = new IntArrayList(2, 1);
    }
    
    public final void closeMessage() {
        // Moves the shown id from pending to ready and starts a 3-tick delay before delivery; an
        // empty pending list does nothing.
        if (!this.pending.isEmpty()) {
            final int id = this.pending.items[0];
            this.pending.removeAt(0);
            this.ready.add(id);
            this.box.setParent(null);
            this.delay = 3;
        }
    }

    /** Shows the first waiting message, if any. */
    public final void show() {
        if (!this.pending.isEmpty()) {
            this.showMessage();
        }
    }
    
    /** Takes the box off the screen; its message stays first in line. */
    public final void hide() {
        this.box.setParent(null);
    }
    
    public final void onGameTime(final int delta) {
        // Delivers at once only when no countdown is running; a delay above zero is left to
        // onTick.
        if (this.delay == 0 && this.ready.size > 0) {
            this.deliver();
        }
    }
    
    public final void onTick() {
        // The countdown runs only while nothing is pending, so delivery waits until every shown
        // message has closed. E.g. with delay 3, one ready id and pending empty, the third tick
        // takes delay to 0 and delivers.
        if (this.delay > 0 && this.ready.size > 0 && this.pending.isEmpty()) {
            --this.delay;
            if (this.delay == 0) {
                this.deliver();
            }
        }
    }
    
    public final void showMessage() {
        // Reads the first pending id without a check, so pending must not be empty; show checks
        // this first.
        final int id = this.pending.items[0];
        final SceneNode root = this.screen.createView().createRoot();
        this.box.setParent(root);
        final StepPanel box = this.box;
        final ChannelState resource = ImageCache.getEntry(98307);
        final SpriteSheet tiles = (SpriteSheet)resource.source.getObjectAt(AchievementTracker.getIconSheet(id));
        final FrameSprite icon = box.highlight;
        icon.tiles = tiles;
        icon.setIndex(icon.currentIndex);
        box.highlight.setIndex(1);
        // The icon is right-aligned in a 140-wide row, and the text gets the remaining width and
        // is centred in 34. E.g. an icon 30 wide sits at x 110, and text 14 high sits at y 11.
        final short x = (short)(140 - box.highlight.width);
        box.highlight.setPosition(x, box.background.y);
        box.text.setSize(x, (short)0);
        box.text.setText(new ShortString(AchievementTracker.getName(id)));
        box.text.setPosition((short)0, (short)((34 - box.text.height) / 2 + 1));
        // The resource is only needed to fetch the icon sheet, so it is released once the sheet is
        // assigned.
        ImageCache.release(resource);
        ((GameMain) simcitydeluxe.game.main).state.actionBar.play(9, (byte)1);
        this.screen.onEvent((byte)10);
    }
    
    private void deliver() {
        // The clock stays paused until some mode unpauses it; the mode queued here, 2, is the type
        // AdvisorTool reports, and its stop unpauses the clock.
        GameClock.getInstance().setPaused(true);
        final int id = this.ready.items[0];
        this.ready.removeAt(0);
        SharedHolder.getInstance().achievements.lastUnlocked = id;
        ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.pendingMode = 2;
        ((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.pendingTrack = 5;
    }
}
