// Holds a 0-255 level and applies it to its single channel.
// Singleton class: game.audioManager
public final class AudioManager {
    public ListenerRegistry mixer;
    public CacheBinding[] channels = null;  // One channel
    public short volume = 255;          // Current volume (0-255)
    public short savedVolume = volume;
    public boolean muted;

    public AudioManager() {
        mixer = new ListenerRegistry();
        simcitydeluxe.game.audioManager = this;
        CacheBinding[] activeTrackRef = new CacheBinding[1];
        int lastChannelIndex = 0;
        for(int i = 0; i <= lastChannelIndex; i++) {
            activeTrackRef[i] = new CacheBinding();
        }
        channels = activeTrackRef;
    }
    
    public static AudioManager getInstance() {
        if(simcitydeluxe.game.audioManager == null) {
            simcitydeluxe.game.audioManager = new AudioManager();
        }

        return simcitydeluxe.game.audioManager;
    }
    
    public final void shutdown() {
        Monitor.enter();
        
        int lastActiveChannel = 0;
        for(int i = 0; i <= lastActiveChannel; i++) {
            channels[0].cache.clear();
        }

        final int[] depths = Monitor.depth;
        int threadId = Monitor.slotOf(Thread.currentThread());
        depths[threadId] = depths[threadId] - 1;
    }
    
    public final void setVolume(short i) {
        if (i > 255)   i = 255;
        if (i < 0)     i = 0;
        this.volume = i;
        savedVolume = volume;

        int lastActiveChannel = 0;
        for(int i2 = 0; i2 <= lastActiveChannel; i2++) {
            channels[0].cache.applyVolume();
        }
    }
}
