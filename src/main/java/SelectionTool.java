/**
 * Tool of type 19 that can always be activated; deactivating or stopping it requests mode 0 and
 * sets the play target's state to 5.
 */
public final class SelectionTool extends Tool {
	
	public final byte getSavedType() {
		return 0;
	}
	
	public final byte getType() {
		return 19;
	}
	
	public final byte getNextType() {
		return 0;
	}
	
	public final boolean canActivate() {
		return true;
	}
	
	public final boolean canDeactivate() {
		owner.mode.pendingMode = 0;
		((GameMain) simcitydeluxe.game.main).state.playState.target.state = 5;
		return true;
	}
	
	public final void stop() {
		owner.mode.pendingMode = 0;
		((GameMain) simcitydeluxe.game.main).state.playState.target.state = 5;
	}
	
}
