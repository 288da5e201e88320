public abstract class BaseItem extends cl {
   public abstract int getCategory();

   public void reset() {
   }

   public abstract boolean isFinished();

   public abstract byte getKind();

   public abstract int getSubtype();

   public void onTick() {
   }
}
