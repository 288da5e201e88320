public class EmptyListener {
   public void onIndexChanged(int index) {
   }

   public void onIndexSelected(int index) {
   }

   public void onOpen() {
   }

   public void onClose() {
   }
}
