public final class OptionsScreen extends AbstractMenuScreen
{
    public final void onStart()
    {
        this.actor = (new DisplayScreen());
    }
    
    public OptionsScreen(ScreenBase base) {
		super(base);
	}
}
