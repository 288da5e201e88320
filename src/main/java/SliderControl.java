/**
 * Slider view that looks up a track and a marker tile by offset from a base index, creates an
 * icon, and places the marker along the track from a value.
 */
public final class SliderControl extends StateHandler {
   private DrawableTile track;
   private DrawableTile marker;
   public ImageWidget icon;

   public final void read(ObjectGraphReader reader, int base) {
      this.track = (DrawableTile)reader.getObjectAt(base + 281);
      this.marker = (DrawableTile)reader.getObjectAt(base + 284);
      this.icon = new ImageWidget((SpriteSheet)reader.getObjectAt(315));
   }

   public final void onEnter() {
   }

   public final void onExit() {
      // The icon is detached and dropped, so a later exit does nothing.
      if (this.icon != null) {
         this.icon.setParent(null);
         this.icon = null;
      }

   }

   public final void setValue(int value) {
      // Maps 0..255 onto 61 pixels below the track top and centres the marker on that point; value
      // 255 gives track.y + 61 minus half the marker height.
      this.marker.setPosition(this.track.x, (short)(value * 61 / 255 + this.track.y - this.marker.height / 2));
   }
}
