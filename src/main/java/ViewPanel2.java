public final class ViewPanel2 extends ForwardingWidget
{
	public WrappedTextView mapLayer;
	public SceneNode cityNode;
	public ShortString[] nameTable;
	public ChannelState tileSet;
	public WrappedTextView overlayLayer;
	public Element cursor;
	public FrameSprite label;
	public FrameSprite icon;
	public SceneNode powerNode;
	public SceneNode roadNode;
	public ChildGroup progressBar;

	public ViewPanel2()
	{
		this.nameTable = null;
		this.nameTable = new ShortString[12];
	}

	public final void layout(int value) 
	{
		short x;

		x = (short)(value * 41 / 9);
		this.cursor.setSize(x, this.cursor.height);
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

	public final void setMode(byte mode)
	{
		switch (mode)
		{
		case 0:
            icon.setIndex(0);
			break;
		case 1:            
            icon.setIndex(2);
            break;
		case 2:
           	icon.setIndex(1);
			break;
		}
	}
}
