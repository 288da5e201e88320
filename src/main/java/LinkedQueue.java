public final class LinkedQueue {
   public Task tail;
   public Task head;
   public int size;

   public final void removeHead() {
      Task first;
      if ((first = this.head) != null) {
         if (first == this.tail) {
            this.head = null;
            this.tail = null;
         } else {
            this.head = first.next;
            first.next = null;
         }

         --this.size;
      }
   }
}
