public final class CacheBinding {

	public final void bind(StateHolder item) {
		final SoundPlayer snd = cache;

		CallDepth.enter();

		final Card prev = snd.currentItem;

		if (prev != null) {
			if (snd.isStarted()) {
				snd.stopPlayback();
			}
			else {
				CallDepth.enter();

				final boolean stop = snd.suspended;

				--CallDepth.counts[CallDepth.slotOf(Thread.currentThread())];

				if (stop) {
					if (!simcitydeluxe.game.main.paused) snd.stopPlayback();
				}
			}

			if (snd.listener == item && snd.currentItem.handle != null) {
				--CallDepth.counts[CallDepth.slotOf(Thread.currentThread())];

				return;
			}

			if (snd.currentItem.getState() != 300) {
				if (snd.currentItem.handle != null) {
					snd.currentItem.close();
				}
			}
		}

		snd.listener = item;
		snd.retryCount = 0;

		if (snd.listener != null) {
			Card newItem = item.state;

			snd.currentItem = newItem;

			if (snd.currentItem.handle == null) {
				newItem.open();
			}

			snd.setLooping(snd.looping);

		} else {
			snd.currentItem = null;
		}

		--CallDepth.counts[CallDepth.slotOf(Thread.currentThread())];
	}

	public SoundPlayer cache;

	public CacheBinding() {
		this.cache = new SoundPlayer();
	}
}
