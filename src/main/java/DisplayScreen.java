/**
 * Panel showing the current target's reward building. setupLayout creates an InfoPanel3 body, and
 * bindControls hides that body's price and upkeep text and fills it from string records and
 * terrain data. onLoaded hands the body to playback as its secondary backdrop.
 */
public final class DisplayScreen extends AnimatedPanel {

	public DisplayScreen() {
		super(1900602);
	}

	public void onLoaded() {
		super.onLoaded();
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
		info.priceText.setVisible(false);
		info.upkeepText.setVisible(false);
		byte type = (byte) ((GameMain) simcitydeluxe.game.main).state.playState.target.getRewardBuilding();
		ChannelState strings = ImageCache.getEntry(-2144763841);
		TerrainData terrain = TerrainData.current();
		info.showIcon(TerrainData.getRecord(strings, type, 0));
		info.showDetails(TerrainData.getRecord(strings, type, 1));
		info.rankResults(terrain, type, (byte) 10);
		// The string entry fetched above is released only after both records have been read from
		// it.
		ImageCache.release(strings);
	}
}
