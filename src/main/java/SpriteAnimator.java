public final class SpriteAnimator extends InputHandler {
	public ChannelState sprite;
	public int timeout;
	public int frame;

	public SpriteAnimator() {
		timeout = 1;
		frame = -1;
	}

	public final void selectSprite() {
		int resId;
		switch (CityManager.getTierLevel()) {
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

		if (this.sprite != null && this.sprite.volume == resId) {
			return;
		}
		if (this.sprite != null) {
			clear();
			ImageCache.release(this.sprite);
			this.sprite = null;
		}

		this.sprite = ImageCache.getEntry(resId);
		pending.tertiary = this.sprite;
		this.frame = -1;
	}

	public final void advanceFrame() {
		this.frame++;
		if (this.frame >= 15) {
			this.frame = 10;
		}
		InputHandler input = ((GameMain) simcitydeluxe.game.main).state.session;
		int frame = this.frame;
		SpriteAnimator animator = (SpriteAnimator) input;
		input.press(frame);
		this.timeout = 25000;
	}

	public final void play(int code) {
		this.press(code);
	}

	public final void show(int code) {
		this.press(code);
	}

	public final void stop() {
		this.clear();
	}

	public final void clearFrames() {
		this.reset();
	}

	public final boolean isActive() {
		return this.sprite != null && this.sprite.isPlaying() && Game.getInstance().isActive() && !((GameMain) simcitydeluxe.game.main).state.cityStart.isPaused();
	}
}
