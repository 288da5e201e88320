public abstract class SlidePanel
{
    public Resource resources;
    public Container frame;
    public Container content;
    public Controller controller;
    public ScrollPane scroller;
    public boolean hidden;
    public PanelCallback callback;
    private Sprite arrow;
    private SlideAnimation animator;
    private short[] contentPath;
    private short[] tabPath;
    
    private static void setPath(final short[] path, final int startX, final int startY, final int endX, final int endY) {
        final int[] start = new int[2];
        final int[] end = new int[2];
        start[0] = startX;
        end[0] = endX;
        start[1] = startY;
        end[1] = endY;
        Keyframes.writeSlot(0, 0, start, path);
        Keyframes.writeSlot(1, 200, end, path);
    }
    
    public SlidePanel(final Controller controller) {
        this.controller = controller;
        this.hidden = true;
    }
    
    public void disposeViews() {
        if (this.scroller != null) {
            this.scroller.setParent(null);
            this.scroller.dispose();
            this.scroller = null;
        }
        if (this.content != null) {
            this.content.setParent(null);
            this.content = null;
        }
        if (this.frame != null) {
            this.frame.setParent(null);
            this.frame = null;
        }
        if (this.resources != null) {
            Resources.release(this.resources);
            this.resources = null;
        }
    }
    
    public void loadViews() {
        final ResourceSet data = this.resources.data;
        this.frame = (Container)data.get(0);
        this.arrow = (Sprite)data.get(30);
        this.scroller.clear();
        this.tabPath = (short[])data.get(54);
        this.contentPath = (short[])data.get(51);
        this.animator = (SlideAnimation)data.get(50);
        final Animation animation = (SlideAnimation)data.get(52);
        animation.start((Container)data.get(48), animation.duration);
        final Animation animation2 = (SlideAnimation)data.get(53);
        animation2.start((Container)data.get(28), animation2.duration);
    }
    
    public void layoutViews() {
        final ResourceSet data = this.resources.data;
        this.frame.setSize(this.frame.width, (short)this.getSpacing());
        this.content.setParent(this.frame);
        this.scroller.setParent(this.content);
        final Widget tab = (Container)data.get(28);
        tab.reset();
        tab.setPosition(tab.x, (short)(this.getHeight() - 6));
        this.scroller.viewHeight = (short)this.getHeight();
        this.scroller.setContentWidth((short)194);
        this.scroller.pack();
        this.scroller.refresh();
        this.scroller.setTitle(this.createTarget());
        final ImageView image = (ImageView)data.get(1);
        final Sprite sprite = (Sprite)data.get(2);
        image.setVisible(true);
        sprite.setVisible(true);
        this.setupPanels(image, sprite);
        final Widget parent = sprite.parent;
        sprite.setViewport((short)0, (short)0, parent.width, parent.height);
        this.onLayout();
    }
    
    public final boolean isLoaded() {
        return this.resources != null && this.resources.isLoaded();
    }
    
    public void show(final boolean withSound) {
        if (this.hidden) {
            this.content = (Container)this.resources.data.get(this.getWidth());
            this.layoutViews();
            this.hidden = false;
            this.frame.setPosition(this.frame.x, (short)40);
            this.updateVisibility();
            final Animation animation = this.animator;
            animation.start(this.content, animation.duration);
            final short x = this.content.x;
            setPath(this.contentPath, x, -this.content.height, x, 0);
            final short tabX = ((Container)this.resources.data.get(28)).x;
            setPath(this.tabPath, tabX, -6, tabX, this.getHeight() - 6);
            playSound(withSound, (byte)1);
        }
    }
    
    public void hide(final boolean withSound) {
        if (!this.hidden) {
            this.hidden = true;
            playSound(withSound, (byte)(-1));
            if (withSound) {
                this.dismiss();
            }
        }
    }
    
    public abstract Text createTarget();
    
    public abstract void setupPanels(final ImageView p0, final Sprite p1);
    
    public void onLayout() {}
    
    public abstract int getSpacing();
    
    public abstract int getWidth();
    
    public abstract int getHeight();
    
    public final void bindFields(final ImageView image, final Sprite sprite) {
        final ResourceSet data = this.resources.data;
        final Bitmap bitmap = (Bitmap)data.get(19);
        final ImageStrip tiles = (ImageStrip)data.get(20);
        image.setImage(bitmap);
        sprite.tiles = tiles;
        sprite.setFrame(sprite.currentIndex);
        sprite.setFrame(0);
    }
    
    public final void dismiss() {
        this.content.setParent(null);
        this.updateVisibility();
    }
    
    private void updateVisibility() {
        final boolean hidden = this.hidden;
        final ResourceSet data = this.resources.data;
        this.arrow.setFrame(hidden ? 1 : 0);
        final Bitmap bitmap = (Bitmap)data.get(hidden ? 31 : 32);
        ((ImageView)data.get(33)).setImage(bitmap);
    }
    
    private static void playSound(final boolean repeat, final byte state) {
        final SoundPlayer actionBar = ((GameMain) simcitydeluxe.game.main).state.actionBar;
        actionBar.play(1, state);
        if (repeat) {
            actionBar.repeat(1);
        }
    }
}
