/**
 * Holds eight sprite entries and four spare entries. clearAll resets and clears the sound handler,
 * clears the action bar when it has a mode, and releases only the spare entries. releaseAll
 * releases and nulls each non-null entry among the first i.
 */
public final class SpriteCache {

    public SpriteCache() {
        sprites = null;
        spareSprites = null;
        sprites = new ChannelState[8];
        spareSprites = new ChannelState[4];
    }

    public final void clearAll() {
        InputHandler inputhandler;
        (inputhandler = ((GameMain)simcitydeluxe.game.main).state.sound).reset();
        inputhandler.clear();
        inputhandler.banks.secondary = null;
        ActionBar actionbar;
        if((actionbar = ((GameMain)simcitydeluxe.game.main).state.actionBar).currentMode != -1)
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

    public ChannelState sprites[];

    public ChannelState spareSprites[];

    public int language;
}
