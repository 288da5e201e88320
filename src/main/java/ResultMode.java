public final class ResultMode extends Tool {

	public byte getType() {
		return 15;
	}
	
	public byte getDefaultType() {
		byte newMode = 0;
		GameState status = ((GameMain) simcitydeluxe.game.main).state.startState.playState.target;
		if (status.isReady() && status.state == 2 && status.subState != 7) {
			newMode = 16;
		}
		return newMode;
	}
	
	public void stop() {
		owner.controller.pendingMode = getDefaultType();
		if (owner.controller.pendingMode == 16) {
			ToolHost.getInstance().controller.pendingValue = 5;
		}
	}

	public void onEnter() {
		super.onEnter();
		
		CityStartState startState = ((GameMain) simcitydeluxe.game.main).state.startState;
		startState.context.values[0] = (byte) ((GameMain) simcitydeluxe.game.main).state.settings.selector.getSelected();
		BuildTool buildTool = startState.terrain.buildTool;
		buildTool.target = null;
		buildTool.mode = 8;
		buildTool.refresh();
	}

	public void onLeave() {
		super.onLeave();
		
		PlayController playState = ((GameMain) simcitydeluxe.game.main).state.startState.playState;
		GameState gameState = playState.target;
		switch (gameState.state) {
		case 2:
			if (!gameState.isReady()) {
				playState.applyChoice();
			}
			break;

		case 3:
			playState.applyChoice();
			break;
		}
	}
}
