public final class DisplayScreen extends AnimatedPanel {

	public DisplayScreen() {
		super(1900602);
	}

	public void onUpdate() {
		super.onUpdate();
		playback.secondaryBackdrop = body;
	}

	public void attach(SceneNode widget) {
		bodyWidth = 173;
		super.attach(widget);
	}

	public void setupLayout() {
		body = new InfoPanel3(9);
	}

	public void bindControls() {
		InfoPanel3 info = (InfoPanel3) body;
		info.listPanelA.setVisible(false);
		info.listPanelB.setVisible(false);
		byte size = (byte) ((GameMain) simcitydeluxe.game.main).state.playState.target.getRewardBuilding();
		ChannelState stats = ImageCache.getEntry(-2144763841);
		TerrainData terrain = TerrainData.current();
		info.showIcon(TerrainData.getRecord(stats, size, 0));
		info.showDetails(TerrainData.getRecord(stats, size, 1));
		info.rankResults(terrain, size, (byte) 10);
		ImageCache.release(stats);
	}
}
