/**
 * Holds three animation buffers, an archive, a sprite sheet and a private clock. bindData attaches
 * a buffer with 7 under its current parent, gives it keyframe data, and then attaches it to the
 * clock on its own track, so keyframes are set before the clock drives it.
 */
public final class ViewBinder {
    
    public PixelBuffer2 startAnimation;
    public PixelBuffer2 middleAnimation;
    public PixelBuffer2 endAnimation;
    public ChannelState archive;
    public SpriteSheet sprites;
    private ListenerBase clock;    
    
    public ViewBinder() {
        startAnimation = new PixelBuffer2();
        middleAnimation = new PixelBuffer2();
        endAnimation = new PixelBuffer2();
        clock = new ListenerBase();
    }

    public final void bindData(PixelBuffer2 target, short[] data) {
        target.attach(target.parent, 7);
        target.keyframes = data;
        target.attach(clock, target.track);
    }
}
