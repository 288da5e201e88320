/**
 * Base for hints; subclasses supply title, message and kind, and step through pages with nextPage.
 */
public abstract class BaseItem extends AbstractCounter {
   public abstract int getTitleId();

   public void reset() {
   }

   public abstract boolean nextPage();

   public abstract byte getKind();

   public abstract int getMessageId();

   public void onBuildingCompleted() {
   }

   /** The toolbar item the hint points at (-1: none) */
   public int getIndex() {
      return -1;
   }

   /** The toolbar group the hint points at (-1: none) */
   public byte getSlot() {
      return -1;
   }

   /** The hint was acted on */
   public void finish() {
   }
}
