/**
 * Locale settings with a current and a chosen language code and a two-entry table of supported
 * codes, 7 and 31, searched by indexOf.
 */
public final class ShortTable {
   public short language = 31;
   private short[] languages = null;
   public short chosenLanguage = 2;

   public ShortTable() {
      super();
      short[] defaults = new short[]{7, 31};
      this.languages = new short[2];

      for(int i = 0; i < 2; ++i) {
         this.languages[i] = defaults[i];
      }

   }

   public static ShortTable getCurrent() {
      return ((GameMain)simcitydeluxe.game.main).state.locale;
   }

   /**
    * Linear search returning 0 or 1, or -1 when the code is not in the table.
    */
   public final int indexOf(short id) {
      for(int i = 0; i < 2; ++i) {
         if (id == this.languages[i]) {
            return i;
         }
      }

      return -1;
   }
}
