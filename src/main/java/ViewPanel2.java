/**
 * Holds the status bar's widgets: layout stretches the month bar by tick count, refresh copies the
 * game clock into the progress bar, and setSpeed picks the speed icon frame.
 */
public final class ViewPanel2 extends ForwardingWidget
{
	public WrappedTextView fundsText;
	public SceneNode content;
	public ShortString[] monthNames;
	public ChannelState archive;
	public WrappedTextView monthText;
	public Element monthBar;
	public FrameSprite label;
	public FrameSprite speedIcon;
	public SceneNode powerNode;
	public SceneNode roadNode;
	public ChildGroup progressBar;

	public ViewPanel2()
	{
		this.monthNames = null;
		this.monthNames = new ShortString[12];
	}

	public final void layout(int ticks) 
	{
		short x;

		// Multiplying before dividing keeps precision: 9 ticks give 41, 18 give 82.
		x = (short)(ticks * 41 / 9);
		this.monthBar.setSize(x, this.monthBar.height);
		// The label sits 4 past the bar's end, and roadNode spans 8 beyond it at height 10.
		this.label.setPosition((short)(x + 4), this.label.y);
		this.roadNode.setSize((short)(x + 4 + 4), (short)10);
	}

	public final void refresh()
	{
		if (this.progressBar != null)
		{
			this.progressBar.total = Game.getInstance().clock.elapsed;
			this.progressBar.paused = false;
			this.progressBar.onTick(0, 0);
		}
	}

	public final void setSpeed(byte speed)
	{
		switch (speed)
		{
		case 0:
            speedIcon.setIndex(0);
			break;
		// Speeds 1 and 2 map to frames 2 and 1; other values leave the icon unchanged.
		case 1:            
            speedIcon.setIndex(2);
            break;
		case 2:
           	speedIcon.setIndex(1);
			break;
		}
	}
}
