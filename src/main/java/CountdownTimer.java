public final class CountdownTimer extends EmptyListener {
	public int pending;

	@Override
	public final void onGameTime(int i) {
		if (this.pending == 0) {
			this.notifyReady();
		}
	}

	@Override
	public final void onTick() {
		if (this.pending > 0) {
			this.pending--;
			if (this.pending == 0) {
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
		Game.getInstance().mode.pendingValue = 5;
	}
}
