/**
 * Plays one-shot tracks on the first audio channel, chosen by a code. The code's range picks one
 * of three banks, and a code table picks the track slot inside it. Disabling stops anything
 * playing and turns playTrack into a no-op until it is enabled again.
 */
public class InputHandler
{
    public EntityGroup banks;
    public CacheBinding player;
    public boolean enabled;
    
    public InputHandler() {
        this.banks = new EntityGroup();
        this.player = AudioManager.getInstance().channels[0];
        this.enabled = true;
    }
    
    public final void playTrack(final int code) {
        if (!this.enabled) {
            return;
        }
        final EntityGroup pending = this.banks;
        // Codes map to track slots 0 to 5 within their bank; code 2 and unlisted codes keep -1.
        int index = -1;
        switch (code) {
            case 0:
            case 3:
            case 14: {
                index = 0;
                break;
            }
            case 1:
            case 4:
            case 10: {
                index = 1;
                break;
            }
            case 11:
            case 5: {
                index = 2;
                break;
            }
            case 9:
            case 6: {
                index = 3;
                break;
            }
            case 13:
            case 7: {
                index = 4;
                break;
            }
            case 12:
            case 8: {
                index = 5;
                break;
            }
        }
        // Codes 2 to 8 use the primary bank, 9 to 14 the tertiary bank and any other code the
        // secondary bank. E.g. code 4 gives slot 1 in the primary bank, code 10 slot 1 in the
        // tertiary bank, and code 1 slot 1 in the secondary bank.
        int inPrimary = 0;
        if (code >= 2 && code < 9) {
            inPrimary = 1;
        }
        ObjectGraphReader data;
        if (inPrimary != 0) {
            data = pending.primary.source;
        }
        else {
            int inTertiary = 0;
            if (code >= 9 && code <= 14) {
                inTertiary = 1;
            }
            if (inTertiary != 0) {
                data = pending.tertiary.source;
            }
            else {
                data = pending.secondary.source;
            }
        }
        final StateHolder track = (StateHolder)data.getObjectAt(index);
        this.player.bind(track);
        // Looping is cleared on every call, so each track plays once.
        this.player.sound.setLooping(false);
        this.player.sound.startPlayback();
    }
    
    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            this.player.sound.stopPlayback();
        }
    }
    
    /**
     * Stops and unbinds the shared channel but leaves enabled as it is; clear does the same.
     */
    public final void reset() {
        this.player.sound.stopPlayback();
        this.player.bind(null);
    }
    
    public final void clear() {
        this.player.sound.stopPlayback();
        this.player.bind(null);
    }
}
