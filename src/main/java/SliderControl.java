public final class SliderControl extends StateHandler {
   private DrawableTile leftSlot;
   private DrawableTile rightSlot;
   public ImageWidget icon;

   public final void read(ObjectGraphReader reader, int base) {
      this.leftSlot = (DrawableTile)reader.getObjectAt(base + 281);
      this.rightSlot = (DrawableTile)reader.getObjectAt(base + 284);
      this.icon = new ImageWidget((SpriteSheet)reader.getObjectAt(315));
   }

   public final void onEnter() {
   }

   public final void onExit() {
      if (this.icon != null) {
         this.icon.setParent(null);
         this.icon = null;
      }

   }

   public final void setAlpha(int value) {
      this.setValue(value);
   }

   public final void setValue(int value) {
      this.rightSlot.setPosition((short)this.leftSlot.x, (short)(value * 61 / 255 + this.leftSlot.y - this.rightSlot.height / 2));
   }
}
