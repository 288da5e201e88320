/**
 * Slide panel whose text comes from one cached string resource: getTitle reads a fixed entry and
 * releases the cache handle afterwards, while onLayout puts the string at 590 plus randomInt(0, 1)
 * into a text view taken from its own resources. setupImage hides both image widgets, and the
 * remaining methods return fixed layout numbers.
 */
public final class StartScreen extends SlidePanel {
   public StartScreen(GameScreen gameScreen) {
      super(gameScreen);
   }

   public final ShortString getTitle() {
      ChannelState entry = ImageCache.getEntry(-2144763841);
      ShortString word = (ShortString)entry.source.getObjectAt(584);
      ImageCache.release(entry);
      return word;
   }

   public final void setupImage(DrawableTile widget, FrameSprite toggle) {
      widget.setVisible(false);
      toggle.setVisible(false);
   }

   public final void onLayout() {
      WrappedTextView label = (WrappedTextView)this.resources.source.getObjectAt(18);
      ChannelState strings = ImageCache.getEntry(-2144763841);
      int textId = 590 + RandomUtil.randomInt(0, 1);
      ShortString text = (ShortString)strings.source.getObjectAt(textId);
      ImageCache.release(strings);
      label.setText(text);
   }

   public final int getContentIndex() {
      return 107;
   }

   public final int getHeight() {
      return 17;
   }

   public final int getFrameHeight() {
      return 86;
   }
}
