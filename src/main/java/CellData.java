/**
 * Plain holder grouping a ChannelState, a SpriteSheet and a SceneNode reference, with no behavior.
 */
public final class CellData {

	public ChannelState tile;
	public SpriteSheet tileSet;
	public SceneNode widget;
}
