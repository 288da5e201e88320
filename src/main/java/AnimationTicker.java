/**
 * Drives a ring animation: elapsed frame time accumulates, every 100 units the radius grows by one
 * and wraps to 1 past maxRadius, and the screen is invalidated.
 */
public final class AnimationTicker extends InputAdapter
{
	public int maxRadius;
	public int outerSq;
	public int radius;
	public int innerSq;
	public int outerSq2;
	public int centerX;
	public int centerY;
	public int innerSq2;
	public boolean shown;

	public ForwardingWidget timeline;
	private int accumulator;

	public AnimationTicker()
	{
		this.timeline = new ForwardingWidget();
		this.timeline.handler = this;
	}

	public final void onFrame(int time, int elapsed)
	{
		// Clamp the elapsed time.
		int delta = elapsed;
		// Capping at 500 limits a long stall; only one step runs per call, so the extra time
		// carries over to later frames.
		if (delta > 500)
			delta = 500;

		// Update the animation frame.
		this.accumulator += delta;
		int interval = 100;
		if (this.accumulator >= interval)
		{
			// Subtracting keeps the remainder: 130 accumulated leaves 30.
			this.accumulator -= interval;

			this.radius += 1;

			if (this.radius > this.maxRadius)
				this.radius = 1;

			this.outerSq = MathUtil.power(this.radius, 2);

			// Trails radius by two and floors at 0, e.g. radius 1 gives 0 and radius 5 gives 3.
			int prev = this.radius - 2;
			if (prev <= 0)
				prev = 0;
			this.innerSq = MathUtil.power(prev, 2);

			simcitydeluxe.game.main.invalidate();
		}
	}
}
