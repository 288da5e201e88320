public final class CellState {
   public short type = -1;
   public int posX;
   public int posY;
   public boolean flipped;

   public final void set(short type, int posX, int posY, boolean flipped) {
      this.type = type;
      this.posX = posX;
      this.posY = posY;
      this.flipped = flipped;
   }

   public static boolean isExtended(short flags) {
      return (flags & 32) == 32;
   }

   public static boolean isActive(short flags) {
      return (flags & 1) == 1;
   }
}
