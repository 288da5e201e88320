/*
 * Switches which clip the shared SoundPlayer has bound, while holding the Monitor lock. It first
 * stops the current resource if it is playing, or if it is flagged suspended while the game is
 * not. It returns early when the same clip is already bound with a live player. Otherwise it
 * releases the old player unless it is prefetched, then binds and opens the new clip.
 */
import javax.microedition.media.Player;

public final class CacheBinding {

	public final void bind(StateHolder item) {
		final SoundPlayer snd = sound;

		Monitor.enter();

		final Resource prev = snd.currentItem;

		if (prev != null) {
			if (snd.isStarted()) {
				snd.stopPlayback();
			}
			else {
				Monitor.enter();

				final boolean stop = snd.suspended;

				// Undoes the nested Monitor.enter above. Each enter is matched by decrementing
				// this thread's depth slot, including on the early return.
				--Monitor.depth[Monitor.slotOf(Thread.currentThread())];

				if (stop) {
					if (!simcitydeluxe.game.main.suspended) snd.stopPlayback();
				}
			}

			if (snd.boundClip == item && snd.currentItem.player != null) {
				--Monitor.depth[Monitor.slotOf(Thread.currentThread())];

				return;
			}

			if (snd.currentItem.getState() != Player.PREFETCHED) {
				if (snd.currentItem.player != null) {
					snd.currentItem.release();
				}
			}
		}

		snd.boundClip = item;
		snd.retryCount = 0;

		if (snd.boundClip != null) {
			Resource newItem = item.clip;

			snd.currentItem = newItem;

			if (snd.currentItem.player == null) {
				newItem.open();
			}

			snd.setLooping(snd.looping);

		} else {
			snd.currentItem = null;
		}

		--Monitor.depth[Monitor.slotOf(Thread.currentThread())];
	}

	public SoundPlayer sound;

	public CacheBinding() {
		this.sound = new SoundPlayer();
	}
}
