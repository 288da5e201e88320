public abstract class ScreenPanel extends ForwardingWidget {
   public ViewPanel2 renderState = new ViewPanel2();

   public void onResize(int width, int height) {
      super.onResize(width, height);
      this.renderState.onResize(width, height);
   }

   public final void setParent(SceneNode root) {
      super.setParent(root);
      this.renderState.setParent(root);
   }

   public void initRenderState() {
      this.renderState.tileSet = ImageCache.getEntry(1310760);
   }

   public abstract SceneNode createRoot();

   public boolean isActive() {
      return this.renderState != null && this.renderState.tileSet != null && this.renderState.tileSet.isPlaying();
   }

   public void loadResources() {
      ViewPanel2 state = this.renderState;
      ObjectGraphReader source = state.tileSet.source;
      state.overlayLayer = (WrappedTextView)source.getObjectAt(2);
      state.cursor = (Element)source.getObjectAt(3);
      state.label = (FrameSprite)source.getObjectAt(6);

      for(int i = 0; i < 12; ++i) {
         state.nameTable[i] = (ShortString)source.getObjectAt(i + 7);
      }

      state.roadNode = (SceneNode)source.getObjectAt(4);
      state.powerNode = (SceneNode)source.getObjectAt(5);
      state.mapLayer = (WrappedTextView)source.getObjectAt(1);
      state.cityNode = (SceneNode)source.getObjectAt(0);
      state.cityNode.setParent(state);
      state.progressBar = (ChildGroup)source.getObjectAt(19);
      state.icon = (FrameSprite)source.getObjectAt(21);
   }

   public void update() {
      ViewPanel2 state = this.renderState;
      state.setBounds((short)0, (short)0, state.cityNode.width, state.cityNode.height);
      Game game = ((GameMain)simcitydeluxe.game.main).state.cityStart.game;
      int month = game.population.count % 12;
      state.overlayLayer.setText(state.nameTable[month]);
      state.layout(game.population.day);
      Budget budget = game.budget;
      int balance = budget.cityFunds - budget.tickBankBalance;
      state.mapLayer.setText(NetworkPlanner.formatMoney(balance, true));
      state.layout(((GameMain)simcitydeluxe.game.main).state.cityStart.game.population.year);
      state.refresh();
   }

   public void release() {
      this.renderState.setParent((SceneNode)null);
      ViewPanel2 state = this.renderState;
      state.overlayLayer = null;
      state.cursor = null;
      state.label = null;
      state.roadNode = null;
      state.powerNode = null;
      if (state.progressBar != null) {
         ChildGroup progressBar = state.progressBar;
         progressBar.position = 0;
         progressBar.finished = true;
         state.progressBar = null;
      }

      if (state.cityNode != null) {
         state.cityNode.setParent((SceneNode)null);
         state.cityNode = null;
      }

      for(int i = 0; i < state.nameTable.length; ++i) {
         state.nameTable[i] = null;
      }

      if (state.tileSet != null) {
         ImageCache.release(state.tileSet);
         state.tileSet = null;
      }

   }
}
