public abstract class ScreenPanel extends ForwardingWidget {
   public ViewPanel2 renderState = new ViewPanel2();

   /** The frame tick: passed on to resize. */
   public final void onTick(int total, int delta) {
      this.resize(total, delta);
   }

   public void resize(int width, int height) {
      super.resize(width, height);
      this.renderState.onTick(width, height);
   }

   /** Attaching the view attaches its HUD too. */
   public void setParent(SceneNode root) {
      super.setParent(root);
      this.renderState.setParent(root);
   }

   public final SceneNode getRoot() {
      return this.createRoot();
   }

   public void initRenderState() {
      this.renderState.tileSet = ImageCache.getEntry(1310760);
   }

   public abstract SceneNode createRoot();

   public boolean isReady() {
      return this.isActive();
   }

   public boolean isActive() {
      return this.renderState != null && this.renderState.tileSet != null && this.renderState.tileSet.isLoaded();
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
      Game game = ((GameMain)simcitydeluxe.game.main).state.cityStart.session;
      int month = game.clock.periods % 12;
      state.overlayLayer.setText(state.nameTable[month]);
      state.layout(game.clock.ticks);
      Budget budget = game.budget;
      int balance = budget.funds - budget.pendingCost;
      state.mapLayer.setText(NetworkPlanner.formatMoney(balance, true));
      state.layout(((GameMain)simcitydeluxe.game.main).state.cityStart.session.clock.ticks);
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
         progressBar.total = 0;
         progressBar.paused = true;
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
