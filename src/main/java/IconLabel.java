/**
 * Scene built with 14 that reports a title bar y of 2, its stored panelHeight, and a background
 * sheet read from index 27 of a cached entry released right after.
 */
public final class IconLabel extends GameScene {
   public short panelHeight;

   public IconLabel() {
      super(14);
   }

   public final int getTitleBarY() {
      return 2;
   }

   public final SpriteSheet loadBackground() {
      ChannelState entry = ImageCache.getEntry(1703988);
      SpriteSheet background = (SpriteSheet)entry.source.getObjectAt(27);
      ImageCache.release(entry);
      return background;
   }

   public final short getPanelHeight() {
      return this.panelHeight;
   }
}
