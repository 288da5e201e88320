/**
 * Counts ticksLeft down by one per onTick; on reaching zero, or on any onGameTime call while
 * already at zero, it sets pending mode 3 and track 5 and, if the game has a clock, removes itself
 * as a listener.
 */
public final class CountdownTimer extends EmptyListener {
	public int ticksLeft;

	@Override
	public final void onGameTime(int delta) {
		if (this.ticksLeft == 0) {
			this.notifyReady();
		}
	}

	@Override
	public final void onTick() {
		if (this.ticksLeft > 0) {
			this.ticksLeft--;
			if (this.ticksLeft == 0) {
				this.notifyReady();
			}
		}
	}

	private void notifyReady() {
		((GameMain) simcitydeluxe.game.main).state.cityStart.session.mode.pendingMode = 3;
		Game g = Game.getInstance();
		if (g.clock != null) {
			g.removeListener(this);
		}
		Game.getInstance().mode.pendingTrack = 5;
	}
}
