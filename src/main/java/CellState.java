/**
 * Holds one cell's type, x and y and planned flag, all overwritten together by set; static helpers
 * test bit 32 and bit 1 of a flags word.
 */
public final class CellState {
   public short type = -1;
   public int posX;
   public int posY;
   public boolean planned;

   public final void set(short type, int posX, int posY, boolean planned) {
      this.type = type;
      this.posX = posX;
      this.posY = posY;
      this.planned = planned;
   }

   public static boolean isExtended(short flags) {
      return (flags & 32) == 32;
   }

   public static boolean isActive(short flags) {
      return (flags & 1) == 1;
   }
}
