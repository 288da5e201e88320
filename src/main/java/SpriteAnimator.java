/**
 * Chooses a music bank for the city tier and steps through its tracks; isActive reports whether
 * the bank has loaded while the game is active and not in a tutorial.
 */
public final class SpriteAnimator extends InputHandler {
	public ChannelState musicBank;
	public int timeout;
	public int track;

	public SpriteAnimator() {
		timeout = 1;
		track = -1;
	}

	public final void selectMusic() {
		int resId;
		switch (CityManager.cityTier()) {
		case 0:
			resId = 229383;
			break;
		case 1:
			resId = 262152;
			break;
		case 2:
			resId = 294921;
			break;
		default:
			resId = -1;
			break;
		}

		// A bank with the same id is kept; a different one is cleared and released first.
		if (this.musicBank != null && this.musicBank.resourceId == resId) {
			return;
		}
		if (this.musicBank != null) {
			clear();
			ImageCache.release(this.musicBank);
			this.musicBank = null;
		}

		this.musicBank = ImageCache.getEntry(resId);
		banks.tertiary = this.musicBank;
		this.track = -1;
	}

	public final void nextTrack() {
		this.track++;
		// After a reset, tracks run 0 to 14, then 10 to 14 repeatedly.
		if (this.track >= 15) {
			this.track = 10;
		}
		InputHandler input = ((GameMain) simcitydeluxe.game.main).state.sound;
		input.playTrack(this.track);
		this.timeout = 25000;
	}

	public final boolean isActive() {
		return this.musicBank != null && this.musicBank.isLoaded() && Game.getInstance().isActive() && !((GameMain) simcitydeluxe.game.main).state.cityStart.isTutorial();
	}
}
