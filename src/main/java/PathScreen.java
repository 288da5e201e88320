/**
 * Fills a frame selector with details of one building. The title comes from a string table at 543
 * + (kind * 3 + densityLevel) * 3, and the image and sprite sheet come from 21 + kind and 24 +
 * kind, with the frame set by densityLevel. The caption shows population over maximum, and locked
 * hides node 34.
 */
public final class PathScreen extends FrameSelector
{
  public boolean locked;
  public Building building;

  public PathScreen(GameScreen host)
  {
    super(host);
  }

  public final ShortString getTitle()
  {
    ChannelState strings = ImageCache.getEntry(-2144763841);
    // For example, kind 1 with density 2 gives 543 + 5 * 3 = 558.
    ShortString title = (ShortString)strings.source.getObjectAt(543 + (this.building.kind * 3 + this.building.densityLevel) * 3);
    ImageCache.release(strings);
    return title;
  }

  public final void setupImage(DrawableTile tile, FrameSprite sprite) {
    ObjectGraphReader resource = this.resources.source;
    tile.setImage((Sprite)resource.getObjectAt(21 + this.building.kind));
    sprite.tiles = ((SpriteSheet)resource.getObjectAt(24 + this.building.kind));
    sprite.setIndex(sprite.currentIndex);
    sprite.setIndex(this.building.densityLevel);
  }

  public final void layoutViews() {
    Element theImage = (SceneNode)this.resources.source.getObjectAt(34);
    theImage.setVisible(!this.locked);
    super.layoutViews();
  }

  public final void onLayout() {
    ShortString caption = new ShortString(this.building.population);
    caption.concat(ValueTracker.encodeString("/"));
    caption.concat(new ShortString(this.building.getMaxPopulation()));
    ((WrappedTextView)this.resources.source.getObjectAt(15)).setText(caption);
    super.onLayout();
  }

  public final int getContentIndex() {
    return 97;
  }

  public final int getHeight() {
    return 14;
  }

  public final int getFrameHeight() {
    return 76;
  }

  public final int getFirstFrameIndex() {
    return 36;
  }

  public final int getFrameIndex() {
    return 35;
  }
}
