/**
 * Shows a paged hint popup whose source is picked once at construction: the demand tracker when it
 * has a tip, otherwise the turn state during a tutorial. Key 5 advances the pages, copying each
 * page's title and message ids into the view, and leaves the screen after the last one.
 */
public final class CityScreen3 extends ScreenState {

   private BaseItem hint;
   private ViewState2 view;


   public CityScreen3(ScreenBase screen){
      super(screen);
      if(DemandTracker.getInstance().hasTip()){
         this.hint = DemandTracker.getInstance();
      } else if(((GameMain)simcitydeluxe.game.main).state.cityStart.isTutorial()){
         this.hint = TurnState.getInstance();
      }
      return;
   }

   public final void stop(){
      this.view = null;
      super.stop();
   }

   public final SceneNode getTarget(){
      return this.owner.createView().createRoot();
   }

   public final boolean update(int time, int delta){
      super.update(time, delta);
      // The screen keeps running only while the city session reports itself active.
      return((GameMain)simcitydeluxe.game.main).state.cityStart.session.isActive();
   }

   public final boolean keyPressed(int key){
      if(this.isActive() && this.isReady()){
         switch(key){
         case 5:
            // When nextPage returns false, the hint is reset and the screen transitions out.
            // Either branch falls into default, so every key is reported as handled.
            if(this.hint.nextPage()){
               this.syncView();
               this.view.refresh();
            } else {
               this.hint.reset();
               this.transition(false, 0);
            }
         default:
            return true;
         }
      } else {
         return true;
      }
   }

   public final int getLeftLabel(){
      return 424;
   }

   public final int getRightLabel(){
      return 430;
   }

   public final void onEnter(){
      super.onEnter();
      this.owner.onEvent(this.hint.getKind());
   }

   public final void createPopup(){
      // The view must exist before keyPressed pages through it, and stop clears it again.
      this.view = new ViewState2();
      this.popup = this.view;
      this.syncView();
   }

   private void syncView(){
      int category = this.hint.getTitleId();
      int subtype = this.hint.getMessageId();
      ViewState2 view = this.view;
      view.category = category;
      view.subtype = subtype;
   }
}
