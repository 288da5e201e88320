public final class ShortTable {
   public short defaultSize = 31;
   private short[] sizes = null;
   public short count = 2;

   public ShortTable() {
      super();
      short[] defaults = new short[]{7, 31};
      this.sizes = new short[2];

      for(int i = 0; i < 2; ++i) {
         this.sizes[i] = defaults[i];
      }

   }

   public static ShortTable getCurrent() {
      return ((GameMain)simcitydeluxe.game.main).state.stats;
   }

   public final int indexOf(short size) {
      for(int i = 0; i < 2; ++i) {
         if (size == this.sizes[i]) {
            return i;
         }
      }

      return -1;
   }
}
