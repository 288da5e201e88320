public final class PathScreen extends FrameSelector
{
  public boolean locked;
  public Building cursor;

  public PathScreen(GameScreen host)
  {
    super(host);
  }

  public final ShortString getTitle()
  {
    ChannelState rc = ImageCache.getEntry(-2144763841);
    ShortString handle = (ShortString)rc.source.getObjectAt(543 + (this.cursor.kind * 3 + this.cursor.densityLevel) * 3);
    ImageCache.release(rc);
    return handle;
  }

  public final void setupImage(DrawableTile theHeader, FrameSprite frameSprite) {
    ObjectGraphReader resource = this.resources.source;
    theHeader.setImage((Sprite)resource.getObjectAt(21 + this.cursor.kind));
    frameSprite.tiles = ((SpriteSheet)resource.getObjectAt(24 + this.cursor.kind));
    frameSprite.setIndex(frameSprite.currentIndex);
    frameSprite.setIndex(this.cursor.densityLevel);
  }

  public final void layoutViews() {
    Element theImage = (SceneNode)this.resources.source.getObjectAt(34);
    theImage.setVisible(!this.locked);
    super.layoutViews();
  }

  public final void onLayout() {
    ShortString caption = new ShortString(this.cursor.population);
    caption.concat(ValueTracker.encodeString("/"));
    caption.concat(new ShortString(this.cursor.getMaxPopulation()));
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

  public final int updateVisibility() {
    return 36;
  }

  public final int getFrameIndex() {
    return 35;
  }
}
