public final class ViewBinder {
    
    public PixelBuffer2 listOne;
    public PixelBuffer2 listTwo;
    public PixelBuffer2 listThree;
    public ChannelState view;
    public SpriteSheet model;
    private ListenerBase cache;    
    
    public ViewBinder() {
        listOne = new PixelBuffer2();
        listTwo = new PixelBuffer2();
        listThree = new PixelBuffer2();
        cache = new ListenerBase();
    }
    
    public final void setFrames(PixelBuffer2 target, short[] data) {
        bindData(target, data);
    }

    public final void bindData(PixelBuffer2 target, short[] data) {
        target.attach(target.parent, 7);
        target.keyframes = data;
        target.attach(cache, target.track);
    }
}
