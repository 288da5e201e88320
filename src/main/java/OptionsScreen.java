/**
 * Menu screen whose popup is a new DisplayScreen; its key handling comes from AbstractMenuScreen.
 */
public final class OptionsScreen extends AbstractMenuScreen
{
    public final void createPopup()
    {
        this.popup = (new DisplayScreen());
    }
    
    public OptionsScreen(ScreenBase base) {
		super(base);
	}
}
