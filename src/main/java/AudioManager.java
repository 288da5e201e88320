// Holds a 0-255 level and applies it to its single channel.
// Singleton class: game.audioManager
public final class AudioManager {
    public ListenerRegistry mixer;
    public CacheBinding[] channels = null;  // One channel
    public short volume = 255;          // Current volume (0-255)
    public short savedVolume = volume;
    public boolean muted;

    /**
     * Registers itself as the global instance before building channels; the loop runs for index 0
     * only, so exactly one CacheBinding exists.
     */
    public AudioManager() {
        mixer = new ListenerRegistry();
        simcitydeluxe.game.audioManager = this;
        CacheBinding[] bindings = new CacheBinding[1];
        int lastChannelIndex = 0;
        for(int i = 0; i <= lastChannelIndex; i++) {
            bindings[i] = new CacheBinding();
        }
        channels = bindings;
    }
    
    /**
     * Creates the instance only while the global slot is null; calling the constructor directly
     * later replaces whatever the slot held.
     */
    public static AudioManager getInstance() {
        if(simcitydeluxe.game.audioManager == null) {
            simcitydeluxe.game.audioManager = new AudioManager();
        }

        return simcitydeluxe.game.audioManager;
    }
    
    public final void stopAll() {
        // Each entry here is paired with the depth decrement for the calling thread's slot at the
        // end of the method.
        Monitor.enter();
        
        int lastActiveChannel = 0;
        for(int i = 0; i <= lastActiveChannel; i++) {
            // With lastActiveChannel at 0 the loop body runs once and always touches channel 0.
            channels[0].sound.stopPlayback();
        }

        Monitor.depth[Monitor.slotOf(Thread.currentThread())]--;
    }
    
    public final void setVolume(short level) {
        // Clamps to the 0-255 range: 300 becomes 255 and -5 becomes 0.
        if (level > 255)   level = 255;
        if (level < 0)     level = 0;
        this.volume = level;
        // savedVolume follows the clamped level, not the raw argument.
        savedVolume = volume;

        int lastActiveChannel = 0;
        for(int i2 = 0; i2 <= lastActiveChannel; i2++) {
            channels[0].sound.applyVolume();
        }
    }
}
