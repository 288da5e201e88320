/*
 * Controls playback of one media resource through the MIDP Player API. startPlayback first makes
 * sure the player is prefetched by claiming a slot in the audio manager's mixer table, taking a
 * free slot or evicting the least recently stamped one. It then applies the volume and starts the
 * player unless audio is muted. stopPlayback stops and rewinds, while applyVolume and setLooping
 * adjust a live player. Every method brackets its work with Monitor.enter and a decrement of the
 * current thread's Monitor.depth, and these pairs must stay balanced on every path, including
 * early exits and caught exceptions.
 */
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Holds the current resource and its playback settings; currentItem may be null or have no player,
 * which isStarted, stopPlayback and setLooping check before use.
 */
public final class SoundPlayer {

    public Resource currentItem;
    /**
     * This player's own volume, multiplied by the audio manager's volume in applyVolume.
     */
    public short volume = 255;
    public boolean looping;
    public boolean suspended;
    public StateHolder boundClip;
    /**
     * Counts failed starts; startPlayback only increments it and retries itself until it reaches
     * 20.
     */
    public int retryCount;

    public final boolean isStarted() {
        Resource item = currentItem;
        if (item == null || item.player == null) {
            return false;
        }
        Monitor.enter();
        boolean started = item != null && item.getState() == Player.STARTED;
        Monitor.depth[Monitor.slotOf(Thread.currentThread())]--;
        return started;
    }

    public final void startPlayback() {
        Resource item = currentItem;
        // Slot claiming only runs for a realized resource whose player exists or that reports
        // itself loaded; otherwise the method goes straight to the start attempt.
        if (item.getState() == Player.REALIZED && (item.player != null || item.isLoaded())) {
            AudioManager m = AudioManager.getInstance();
            boolean reserve = true;
            boolean found = false;
            // Loops until the player is prefetched or no slot can be freed. If prefetch throws,
            // reserve turns false, so the next pass skips free slots and evicts instead.
            while (!found) {
                Monitor.enter();
                try {
                    if (item.player.getState() != Player.PREFETCHED) {
                        // pick a channel for this resource, evicting the least recently used one when none is free
                        ListenerRegistry c = m.mixer;
                        String type = item.type;
                        boolean reserveSlot = reserve;
                        int minTimestamp = Integer.MAX_VALUE;
                        int lruIndex = -1;
                        boolean shouldStop = false;
                        Resource[] channels = c.prefetched;
                        int oldestStamp = Integer.MAX_VALUE;
                        int lruSlot = -1;
                        short sameTypeCount = 0;
                        Monitor.enter();
                        int idx;
                        // The first free slot is taken while reserve holds and shouldStop is
                        // false. For MIDI, WAV and AMR types, reaching any slot before a same-type
                        // one has been seen sets shouldStop. That stops free-slot use and
                        // overall-oldest tracking, and restricts eviction to the oldest slot
                        // holding the same type.
                        selectSlot: {
                            for (int slot = 0; slot < ListenerRegistry.capacity; ++slot) {
                                if (channels[slot] == null) {
                                    if (reserveSlot && !shouldStop) {
                                        // Found free slot
                                        Monitor.depth[Monitor.slotOf(Thread.currentThread())]--;
                                        idx = slot;
                                        break selectSlot;
                                    }
                                } else if (channels[slot].type == type) {
                                    ++sameTypeCount;
                                }
                                if (type.equals("audio/midi")) {
                                    if (sameTypeCount == 0) {
                                        shouldStop = true;
                                    }
                                } else if (type.equals("audio/x-wav")) {
                                    if (sameTypeCount == 0) {
                                        shouldStop = true;
                                    }
                                } else if (type.equals("audio/amr") && sameTypeCount == 0) {
                                    shouldStop = true;
                                }
                                if (channels[slot] != null && channels[slot].type == type && c.timestamps[slot] < minTimestamp) {
                                    minTimestamp = c.timestamps[slot];
                                    lruIndex = slot;
                                }
                                if (c.timestamps[slot] < oldestStamp && !shouldStop && channels[slot] != null) {
                                    oldestStamp = c.timestamps[slot];
                                    lruSlot = slot;
                                }
                            }
                            // With shouldStop set and no same-type slot found, lruSlot is -1, idx
                            // becomes -1 and the loop ends without prefetching.
                            if (shouldStop) {
                                lruSlot = lruIndex;
                            }
                            if (lruSlot != -1) {
                                // Expire old channel resource
                                Resource oldRes = channels[lruSlot];
                                // Runs at most twice. If channel 0 of the audio manager is playing
                                // the evicted resource, it is removed from the mixer and its
                                // player deallocated; otherwise the resource is released.
                                for (int k = 0; ; k++) {
                                    if (k > 0) {
                                        oldRes.release();
                                        break;
                                    }
                                    if (AudioManager.getInstance().channels[k].sound.currentItem == oldRes) {
                                        Monitor.enter();
                                        try {
                                            AudioManager.getInstance().mixer.remove(oldRes);
                                            oldRes.player.deallocate();
                                        } catch (Throwable t) {}
                                        Monitor.depth[Monitor.slotOf(Thread.currentThread())]--;
                                        break;
                                    }
                                }
                            }
                            Monitor.depth[Monitor.slotOf(Thread.currentThread())]--;
                            idx = lruSlot;
                        }

                        if (idx == -1) {
                            found = true;
                        } else {
                            item.player.prefetch();
                            ListenerRegistry d = m.mixer;
                            Monitor.enter();
                            // assign the channel to this resource
                            d.prefetched[idx] = item;
                            // Stamps come from an increasing counter, so the lowest stamp marks
                            // the least recently assigned slot; the evicted resource is
                            // overwritten here.
                            d.timestamps[idx] = d.count++;
                            Monitor.depth[Monitor.slotOf(Thread.currentThread())]--;
                        }
                    } else {
                        found = true;
                    }
                } catch (Throwable t) {
                    reserve = false;
                }
                Monitor.depth[Monitor.slotOf(Thread.currentThread())]--;
            }
        }
        Monitor.enter();
        try {
            // The player is started only from PREFETCHED and only when the manager is not muted;
            // the volume is applied before start.
            if (item.getState() == Player.PREFETCHED) {
                AudioManager.getInstance();
                if (!AudioManager.getInstance().muted) {
                    applyVolume();
                    if (suspended) {
                        suspended = false;
                    }
                    item.player.start();
                }
            }
        } catch (Throwable t) {
            // Any failure reruns the whole method, slot claiming included, until retryCount
            // reaches 20.
            if (retryCount < 20) {
                retryCount++;
                startPlayback();
            }
        }
        Monitor.depth[Monitor.slotOf(Thread.currentThread())]--;
    }

    /**
     * Stops the player only if it is currently started, then always rewinds the media time to 0
     * and leaves suspended false, so a later start plays from the beginning; errors are ignored.
     */
    public final void stopPlayback() {
        Resource r = currentItem;
        if (r != null && r.player != null) {
            Monitor.enter();
            r.type.equals("audio/x-wav");
            r.type.equals("audio/midi");
            r.type.equals("audio/amr");
            Monitor.enter();
            stopping: {
                try {
                    if (!isStarted()) {
                        Monitor.depth[Monitor.slotOf(Thread.currentThread())]--;
                        break stopping;
                    }
                    currentItem.player.stop();
                    suspended = true;
                } catch (Throwable t) {}
                Monitor.depth[Monitor.slotOf(Thread.currentThread())]--;
            }

            try {
                suspended = false;
                r.player.setMediaTime(0L);
            } catch (Throwable t) {}
            Monitor.depth[Monitor.slotOf(Thread.currentThread())]--;
        }
    }

    public final void applyVolume() {
        Monitor.enter();
        try {
            if (currentItem != null) {
                VolumeControl vc = (VolumeControl) currentItem.player.getControl("VolumeControl");
                if (vc != null) {
                     AudioManager.getInstance();
                     // The level is (100 * volume * manager volume) >> 16; with both at 255 this
                     // is 6502500 >> 16 = 99, within the 0 to 100 range of VolumeControl.setLevel.
                     int volMul = 100 * volume * simcitydeluxe.game.audioManager.volume;
                     vc.setLevel(volMul >> 16);
                }
            }
        } catch (Exception e) {}
        Monitor.depth[Monitor.slotOf(Thread.currentThread())]--;
    }

    public final void setLooping(boolean flag) {
        Monitor.enter();
        looping = flag;
        if (currentItem != null && currentItem.player != null) {
            try {
                Player p = currentItem.player;
                int count;
                // A loop count of -1 makes the Player repeat indefinitely, and 1 plays once;
                // looping is stored even when there is no player yet.
                if (flag) {
                    count = -1;
                } else {
                    count = 1;
                }
                p.setLoopCount(count);
            } catch (Exception e) {}
        }
        Monitor.depth[Monitor.slotOf(Thread.currentThread())]--;
    }

}
