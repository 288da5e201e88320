public final class CityScreen3 extends ScreenState {

   private BaseItem viewport;
   private ViewState2 view;


   public CityScreen3(ScreenBase screen){
      super(screen);
      if(DemandTracker.getInstance().hasTip()){
         this.viewport = DemandTracker.getInstance();
      } else if(((GameMain)simcitydeluxe.game.main).state.cityStart.isTutorial()){
         this.viewport = TurnState.getInstance();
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

   public final boolean update(int x, int y){
      super.update(x, y);
      return((GameMain)simcitydeluxe.game.main).state.cityStart.session.isActive();
   }

   public final boolean canAct(int command){
      if(this.isActive() && this.isReady()){
         switch(command){
         case 5:
            if(this.viewport.nextPage()){
               this.syncView();
               this.view.refresh();
            } else {
               this.viewport.reset();
               this.transition(false, 0);
            }
         default:
            return true;
         }
      } else {
         return true;
      }
   }

   public final int getHelpId(){
      return 424;
   }

   public final int getCommandId(){
      return 430;
   }

   public final void onEnter(){
      super.onEnter();
      this.owner.setMode(this.viewport.getKind());
   }

   public final void onStart(){
      this.view = new ViewState2();
      this.actor = this.view;
      this.syncView();
   }

   private void syncView(){
      int category = this.viewport.getTitleId();
      int subtype = this.viewport.getMessageId();
      ViewState2 view = this.view;
      view.category = category;
      view.subtype = subtype;
   }
}
