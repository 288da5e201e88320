/**
 * Tool of type 15. On entry it sets the cursor to place the target's reward building, or stops at
 * once when that building code is -127. stop queues the next mode, which is 16 with track 5 when
 * second goals remain. onLeave records a win in state 3, or in state 2 when there are no second
 * goals.
 */
public final class ResultMode extends Tool {

	public byte getType() {
		return 15;
	}
	
	public byte getNextType() {
		byte newMode = 0;
		CityStatus status = ((GameMain) simcitydeluxe.game.main).state.cityStart.playState.target;
		// The next mode is 16 only while second goals exist, the state is 2 and selectedIndex is
		// not 7; in every other case it is 0.
		if (status.hasSecondGoals() && status.state == 2 && status.selectedIndex != 7) {
			newMode = 16;
		}
		return newMode;
	}
	
	public void stop() {
		owner.mode.pendingMode = getNextType();
		if (owner.mode.pendingMode == 16) {
			Game.getInstance().mode.pendingTrack = 5;
		}
	}

	public void onEnter() {
		super.onEnter();
		
		CityStartState startState = ((GameMain) simcitydeluxe.game.main).state.cityStart;
		byte building = (byte) ((GameMain) simcitydeluxe.game.main).state.playState.target.getRewardBuilding();
		if (building == -127) {
			stop();
			return;
		}
		startState.ui.zoneTypes[0] = building;
		BuildTool buildTool = startState.terrain.cursor;
		buildTool.target = null;
		buildTool.mode = 8;
		buildTool.applyMode();
	}

	public void onLeave() {
		super.onLeave();
		
		PlacementTool playState = ((GameMain) simcitydeluxe.game.main).state.cityStart.playState;
		CityStatus gameState = playState.target;
		switch (gameState.state) {
		case 2:
			if (!gameState.hasSecondGoals()) {
				playState.recordWin();
			}
			break;

		case 3:
			playState.recordWin();
			break;
		}
	}
}
