/**
 * Keeps a singly linked queue of ZonePanel nodes, linked from head toward tail through each node's
 * parent field; removeHead unlinks the front node.
 */
public final class LinkedQueue {
   public ZonePanel tail;
   public ZonePanel head;
   public int size;

   public final void removeHead() {
      ZonePanel first;
      if ((first = this.head) != null) {
         // When head is also tail, removing it must clear both ends.
         if (first == this.tail) {
            this.head = null;
            this.tail = null;
         } else {
            this.head = first.parent;
            // Clearing parent detaches the removed node from the queue.
            first.parent = null;
         }

         --this.size;
      }
   }
}
