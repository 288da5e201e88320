/**
 * Cheat codes, each chosen by the step id: 24 marks the first nine entries of won as true, and 20
 * to 23 act only when a session exists. Code 20 adds 100000 to funds, 21 and 22 force a pending
 * mode change with a sound track unless the city is in new mode, and 23 flags the city as busy and
 * dirty. reset does nothing.
 */
public final class CheatCommand extends ComboStep {
	
	public final void activate() {
		if (this.id == 24) {
			PlacementTool tool = ((GameMain) simcitydeluxe.game.main).state.cityStart.playState;
			int flag = 0;
			
			while (true) {
				if (flag >= 9) {
					return;
				}
				
				tool.won[flag] = true;
				
				++flag;
			}
		} else {
			if (((GameMain) simcitydeluxe.game.main).state.cityStart.session != null) {
				Game session = ((GameMain) simcitydeluxe.game.main).state.cityStart.session;
				CityStartState city = ((GameMain) simcitydeluxe.game.main).state.cityStart;
				PlacementTool tool = city.playState;
				switch (this.id) {
					case 20:
						Budget budget = session.budget;
						budget.setBalance(budget.funds + 100000);
						return;
					case 21:
						if (!city.isModeNew()) {
							if (session.isPaused())
								return;
							
							// Target state 3 leads to mode 9 and any other state to mode 5, and
							// nothing happens while the session is paused.
							if (tool.target.state == 3) {
								session.mode.pendingMode = 9;
							} else {
								session.mode.pendingMode = 5;
							}
							
							((GameMain) simcitydeluxe.game.main).state.sound.playTrack(7);
							return;
						}
						break;
					case 22:
						if (!city.isModeNew()) {
							CityStatus status;
							if ((status = tool.target).state == 2) {
								status.state = 0;
							} else if (tool.target.state == 3) {
								tool.target.state = 4;
							}
							
							session.mode.pendingMode = 7;
							((GameMain) simcitydeluxe.game.main).state.sound.playTrack(6);
							// Stores the result 2 for the target's selected entry and clears the
							// tool's own selection.
							tool.results[tool.target.selectedIndex] = 2;
							tool.selectedIndex = -1;
							return;
						}
						break;
					case 23:
						city.busy = city.dirty = true;
						break;
					default:
						break;
				}
			}
			
		}
	}

	public final void reset() {
	}
	
}
