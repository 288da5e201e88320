/**
 * Table of prefetched resources with timestamps; remove clears the first slot holding that exact
 * resource while Monitor is entered.
 */
public final class ListenerRegistry {
   /**
    * Evaluates to 1, so both arrays hold one slot.
    */
   public static short capacity = (short)Math.max(Math.max(Math.max(0, 0), 0), 1);
   public Resource[] prefetched = new Resource[capacity];
   public int[] timestamps = new int[capacity];
   public int count;

   public final void remove(Resource resource) {
      Monitor.enter();

      for(int i = 0; i < capacity; ++i) {
         if (this.prefetched[i] == resource) {
            this.prefetched[i] = null;
            break;
         }
      }

      Monitor.depth[Monitor.slotOf(Thread.currentThread())]--;
   }
}
