public final class CacheBinding {

	public final void bind(StateHolder item) {
		final SoundPlayer snd = cache;

		Monitor.enter();

		final Resource prev = snd.currentItem;

		if (prev != null) {
			if (snd.isStarted()) {
				snd.stopPlayback();
			}
			else {
				Monitor.enter();

				final boolean stop = snd.suspended;

				--Monitor.depth[Monitor.slotOf(Thread.currentThread())];

				if (stop) {
					if (!simcitydeluxe.game.main.suspended) snd.stopPlayback();
				}
			}

			if (snd.listener == item && snd.currentItem.player != null) {
				--Monitor.depth[Monitor.slotOf(Thread.currentThread())];

				return;
			}

			if (snd.currentItem.getState() != 300) {
				if (snd.currentItem.player != null) {
					snd.currentItem.close();
				}
			}
		}

		snd.listener = item;
		snd.retryCount = 0;

		if (snd.listener != null) {
			Resource newItem = item.state;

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

	public SoundPlayer cache;

	public CacheBinding() {
		this.cache = new SoundPlayer();
	}
}
