/**
 * Holds the active Tool and forwards game-time, frame and period-end events to it. Mode changes
 * are deferred: a tool writes a code into pendingMode, and onPeriodEnd then calls setMode. setMode
 * lets the old tool leave, builds the tool for the new code, wires its owner and units, and enters
 * it. The value -1 marks savedMode, pendingMode and pendingTrack as unset.
 */
public final class ModeController extends EmptyListener {

	public UnitManager units;
	public Tool currentMode;
	public byte savedMode;
	public byte pendingMode;
	public int pendingTrack;

	public ModeController() {
		savedMode = -1;
		pendingMode = -1;
		pendingTrack = -1;
	}

	/**
	 * setMode must have run before any event arrives, because none of these handlers checks
	 * currentMode for null.
	 */
	public final void onGameTime(int delta) {
		currentMode.onGameTime(delta);
	}

	public final void onFrame(int delta) {
		currentMode.onFrame(delta);
	}

	public final void onTick() {
	}

	public final void onPeriodEnd() {
		currentMode.onPeriodEnd();
		if (hasPendingMode()) {
			byte next = pendingMode;
			// pendingMode is cleared before setMode, so a code written by the new tool's onEnter
			// survives to the next period.
			pendingMode = -1;
			setMode(next);
		}
	}

	public final boolean hasPendingMode() {
		return pendingMode != -1;
	}

	public final boolean isSpecialMode() {
		return currentMode.getType() == 18;
	}

	public final void setMode(byte mode) {
		if (currentMode != null) {
			currentMode.onLeave();
		}
		
		currentMode = null;
		// Every code except 0 and 15 releases the main game object first.
		if (mode != 0 && mode != 15) {
			((GameMain) simcitydeluxe.game.main).release();
		}
		
		// Code 18, which isSpecialMode tests for, has no case here, and neither do codes outside 0
		// to 26. For those codes currentMode stays null and the lines below throw a
		// NullPointerException.
		switch (mode) {
		case 0:
			currentMode = new StatusChecker();
			break;
		case 1:
			currentMode = new PlaceTool();
			break;
		case 2:
			currentMode = new AdvisorTool();
			break;
		case 3:
			currentMode = new StageOption();
			break;
		case 4:
			currentMode = new ZoneTool();
			break;
		case 5:
			currentMode = new PanTool();
			break;
		case 6:
			currentMode = new ClearState();
			break;
		case 7:
			currentMode = new ActionScreen();
			break;
		case 8:
			currentMode = new IdleMode();
			break;
		case 9:
			currentMode = new RoadTool();
			break;
		case 10:
			currentMode = new MenuState();
			break;
		case 11:
			currentMode = new CursorTool();
			break;
		case 12:
			currentMode = new ModeState();
			break;
		case 13:
			currentMode = new RoadTool2();
			break;
		case 14:
			currentMode = new ModeType14();
			break;
		case 15:
			currentMode = new ResultMode();
			break;
		case 16:
			currentMode = new ModeType16();
			break;
		case 17:
			currentMode = new ModeType17();
			break;
		case 19:
			currentMode = new SelectionTool();
			break;
		case 20:
			currentMode = new ZoneTool2();
			break;
		case 21:
			currentMode = new IdleModeState();
			break;
		case 22:
			currentMode = new StateSetter();
			break;
		case 23:
			currentMode = new ResetState();
			break;
		case 24:
			currentMode = new NullSprite();
			break;
		case 25:
			currentMode = new ResetModeState();
			break;
		case 26:
			currentMode = new ZoneSettings();
			break;
		}
		
		currentMode.owner = Game.getInstance();
		currentMode.units = units;
		currentMode.onEnter();
	}
}
