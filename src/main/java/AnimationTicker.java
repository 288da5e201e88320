public final class AnimationTicker extends InputAdapter
{
	public int frameLimit;
	public int frameIndex;
	public int tickCount;
	public int lastIndex;
	public int lastFrame;
	public int stepX;
	public int stepY;
	public int loopCount;
	public boolean paused;

	public ForwardingWidget timeline;
	private int accumulator;

	public AnimationTicker()
	{
		this.timeline = new ForwardingWidget();
		this.timeline.handler = this;
	}

	public final void onFrame(int eventId, int eventData)
	{
		// Clamp the elapsed time.
		int delta = eventData;
		if (delta > 500)
			delta = 500;

		// Update the animation frame.
		this.accumulator += delta;
		int interval = 100;
		if (this.accumulator >= interval)
		{
			this.accumulator -= interval;

			this.tickCount += 1;

			if (this.tickCount > this.frameLimit)
				this.tickCount = 1;

			this.frameIndex = MathUtil.power(this.tickCount, 2);

			int prev = this.tickCount - 2;
			if (prev <= 0)
				prev = 0;
			this.lastIndex = MathUtil.power(prev, 2);

			simcitydeluxe.game.main.invalidate();
		}
	}
}
