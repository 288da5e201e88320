/**
 * Listener base whose four callbacks all do nothing, so subclasses override only the ones they
 * need.
 */
public class EmptyListener {
   public void onGameTime(int delta) {
   }

   public void onFrame(int delta) {
   }

   public void onTick() {
   }

   public void onPeriodEnd() {
   }
}
