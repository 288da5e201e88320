public final class SpriteCache {

    public SpriteCache() {
        sprites = null;
        spareSprites = null;
        sprites = new ChannelState[8];
        spareSprites = new ChannelState[4];
    }

    public final void clearAll() {
        InputHandler inputhandler;
        (inputhandler = ((GameMain)simcitydeluxe.game.main).state.session).reset();
        inputhandler.clear();
        inputhandler.pending.secondary = null;
        boolean flag;
        ActionBar actionbar;
        if((actionbar = ((GameMain)simcitydeluxe.game.main).state.actionBar).currentMode != -1)
            flag = true;
        else
            flag = false;
        if(flag)
            actionbar.clear();
        releaseAll(spareSprites, 4);
    }

    public static void releaseAll(ChannelState entries[], int i) {
        for(int j = 0; j < i; j++)
            if(entries[j] != null) {
                ImageCache.release(entries[j]);
                entries[j] = null;
            }

    }

    public static void fill(ChannelState entries[], int i) {
        releaseAll(entries, i);
    }

    public ChannelState sprites[];

    public ChannelState spareSprites[];

    public int count;
}
