public final class ListenerRegistry {
   public static short capacity = (short)Math.max(Math.max(Math.max(0, 0), 0), 1);
   public Resource[] listeners = new Resource[capacity];
   public int[] refCounts = new int[capacity];
   public int size;

   public final void removeListener(Resource listener) {
      ThreadSlots.lock();

      for(int i = 0; i < capacity; ++i) {
         if (this.listeners[i] == listener) {
            this.listeners[i] = null;
            break;
         }
      }

      int[] counts = ThreadSlots.counts;
      int slot = ThreadSlots.indexFor(Thread.currentThread());
      counts[slot] -= 1;
   }
}
