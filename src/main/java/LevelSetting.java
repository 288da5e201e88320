/**
 * Holds the game level, which starts at 2. setLevel returns the previous level; level 3 maps keys
 * 13 and 14 to 0, and any other level maps them to 5 and 6.
 */
public final class LevelSetting {
	public int level = 2;

	public static LevelSetting getInstance() {
		return ((GameMain) simcitydeluxe.game.main).state.levelSetting;
	}

	public final int setLevel(int level) {
		int prev = this.level;
		this.level = level;
		GameScene3 gameMain = simcitydeluxe.game.main;
		if (level == 3) {
			gameMain.mapKey(13, 0);
			gameMain.mapKey(14, 0);
		} else {
			gameMain.mapKey(13, 5);
			gameMain.mapKey(14, 6);
		}

		return prev;
	}
}
