public final class MessageQueue extends ScreenHandler
{
    public MessageBox box;
    public MessageKeys keys;
    private Screen screen;
    private int delay;
    public IntList pending;
    public IntList ready;
    
    public MessageQueue(final Screen screen) {
        this.screen = screen;
        this.keys = new MessageKeys(this);
        this.pending = new IntList(2, 1);
        this.ready = new IntList(2, 1);
    }
    
    public final void closeMessage() {
        if (!this.pending.isEmpty()) {
            final int id = this.pending.items[0];
            this.pending.removeAt(0);
            this.ready.add(id);
            this.box.setParent(null);
            this.delay = 3;
        }
    }
    
    public final void onIndexChanged(final int index) {
        if (this.delay == 0 && this.ready.size > 0) {
            this.deliver();
        }
    }
    
    public final void onOpen() {
        if (this.delay > 0 && this.ready.size > 0 && this.pending.isEmpty()) {
            --this.delay;
            if (this.delay == 0) {
                this.deliver();
            }
        }
    }
    
    public final void showMessage() {
        final int id = this.pending.items[0];
        final Container root = this.screen.getView().getRoot();
        this.box.setParent(root);
        final MessageBox box = this.box;
        final Resource resource = Resources.load(98307);
        final ImageStrip tiles = (ImageStrip)resource.data.get(Messages.iconIndex(id));
        final Sprite icon = box.icon;
        icon.tiles = tiles;
        icon.setFrame(icon.currentIndex);
        box.icon.setFrame(1);
        final short x = (short)(140 - box.icon.width);
        box.icon.setPosition(x, box.background.y);
        box.label.setSize(x, (short)0);
        final Text text = Messages.text(id);
        box.label.setText(new Text(text));
        box.label.setPosition((short)0, (short)((34 - box.label.height) / 2 + 1));
        Resources.release(resource);
        ((GameMain) simcitydeluxe.game.main).state.actionBar.play(9, (byte)1);
        this.screen.setMode((byte)10);
    }
    
    private void deliver() {
        Scheduler.getInstance().setPaused(true);
        final int id = this.ready.items[0];
        this.ready.removeAt(0);
        Career.get().advisor.message = id;
        ((GameMain) simcitydeluxe.game.main).state.world.roads.engine.nextState = 2;
        ((GameMain) simcitydeluxe.game.main).state.world.roads.engine.delay = 5;
    }
}
