public final class ListenerRegistry {
   public static short capacity = (short)Math.max(Math.max(Math.max(0, 0), 0), 1);
   public Resource[] listeners = new Resource[capacity];
   public int[] timestamps = new int[capacity];
   public int count;

   public final void removeListener(Resource listener) {
      Monitor.enter();

      for(int i = 0; i < capacity; ++i) {
         if (this.listeners[i] == listener) {
            this.listeners[i] = null;
            break;
         }
      }

      int[] counts = Monitor.depth;
      int slot = Monitor.slotOf(Thread.currentThread());
      counts[slot] -= 1;
   }
}
