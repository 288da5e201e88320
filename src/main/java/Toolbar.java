/** The animated marker drawn over the city map while the game waits on an event. */
public final class Toolbar extends EmptyListener {
    public MapView viewport;
    public ChannelState archive;
    public FrameSprite[] sprites = new FrameSprite[3];
    public ChildGroup children;
    public int activeIndex = -1;
    public int posX;
    public int posY;

    public Toolbar(MapView viewport) {
        this.viewport = viewport;
    }

    /** Shows the marker and plays its animation from the start. */
    public final void show() {
        this.activeIndex = 0;
        ChildGroup anim = this.children;
        // Rewinds and unpauses the animation before it joins the timeline. children must be set
        // before show is called.
        anim.total = 0;
        anim.paused = false;
        simcitydeluxe.game.main.timeline.addChild(anim);
    }

    public final void onGameTime(int step) {
        // The first game-time step after show hides the marker. The -1 check keeps it from being
        // removed twice.
        if (this.activeIndex != -1) {
            this.activeIndex = -1;
            simcitydeluxe.game.main.timeline.removeChild(this.children);
        }
    }
}
