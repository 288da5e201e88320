/**
 * TimedEffect subclass built with fixed arguments 2 and 983070, whose refreshButtons simply defers
 * to the parent.
 */
public final class SplashWindow extends TimedEffect {

	public SplashWindow() {
		super(2, 983070);
	}

	public void refreshButtons() {
		super.refreshButtons();
	}
}
