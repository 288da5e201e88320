// يمثل مالك الموارد المشتركة للألعاب
public final class SharedHolder {
	// مدير حالة الإنجازات
	public AchievementTracker achievements = new AchievementTracker();
	
	// يعيد الكائن المشترك المحفوظ في حالة اللعبة
	public static SharedHolder getInstance() {
		// Every caller gets the single instance held by game state. The cast assumes main is a
		// GameMain.
		return ((GameMain) simcitydeluxe.game.main).state.shared;
	}
}
