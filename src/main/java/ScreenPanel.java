/**
 * Screen widget that owns a HUD panel and keeps it in step: frame ticks and parent changes reach
 * the base class first, then the HUD. initRenderState takes the HUD archive from the image cache;
 * once it loads, isActive and isReady report true and loadResources binds the HUD's labels, nodes
 * and month names. update redraws size, month and funds from the session, and release detaches the
 * HUD, clears it and returns the archive.
 */
public abstract class ScreenPanel extends ForwardingWidget {
   public ViewPanel2 hud = new ViewPanel2();

   /** The frame tick: passed on to onFrame. */
   public final void onTick(int total, int delta) {
      this.onFrame(total, delta);
   }

   public void onFrame(int total, int delta) {
      super.onFrame(total, delta);
      this.hud.onTick(total, delta);
   }

   /** Attaching the view attaches its HUD too. */
   public void setParent(SceneNode root) {
      super.setParent(root);
      this.hud.setParent(root);
   }

   public void initRenderState() {
      this.hud.archive = ImageCache.getEntry(1310760);
   }

   public abstract SceneNode createRoot();

   public boolean isReady() {
      return this.isActive();
   }

   public boolean isActive() {
      return this.hud != null && this.hud.archive != null && this.hud.archive.isLoaded();
   }

   public void loadResources() {
      ViewPanel2 state = this.hud;
      ObjectGraphReader source = state.archive.source;
      state.monthText = (WrappedTextView)source.getObjectAt(2);
      state.monthBar = (Element)source.getObjectAt(3);
      state.label = (FrameSprite)source.getObjectAt(6);

      for(int i = 0; i < 12; ++i) {
         // Twelve month names at indices 7 to 18, picked by update.
         state.monthNames[i] = (ShortString)source.getObjectAt(i + 7);
      }

      state.roadNode = (SceneNode)source.getObjectAt(4);
      state.powerNode = (SceneNode)source.getObjectAt(5);
      state.fundsText = (WrappedTextView)source.getObjectAt(1);
      state.content = (SceneNode)source.getObjectAt(0);
      // The content node goes under the HUD, and update sizes the HUD from it.
      state.content.setParent(state);
      state.progressBar = (ChildGroup)source.getObjectAt(19);
      state.speedIcon = (FrameSprite)source.getObjectAt(21);
   }

   public void update() {
      ViewPanel2 state = this.hud;
      state.setBounds((short)0, (short)0, state.content.width, state.content.height);
      Game game = ((GameMain)simcitydeluxe.game.main).state.cityStart.session;
      // Month index is the period count modulo 12; e.g. period 25 picks name 1.
      int month = game.clock.periods % 12;
      state.monthText.setText(state.monthNames[month]);
      state.layout(game.clock.ticks);
      Budget budget = game.budget;
      // Funds are shown net of pending cost; e.g. 10000 with 1500 pending shows 8500.
      int balance = budget.funds - budget.pendingCost;
      state.fundsText.setText(NetworkPlanner.formatMoney(balance, true));
      state.layout(((GameMain)simcitydeluxe.game.main).state.cityStart.session.clock.ticks);
      state.refresh();
   }

   public void release() {
      this.hud.setParent(null);
      ViewPanel2 state = this.hud;
      state.monthText = null;
      state.monthBar = null;
      state.label = null;
      state.roadNode = null;
      state.powerNode = null;
      if (state.progressBar != null) {
         ChildGroup progressBar = state.progressBar;
         progressBar.total = 0;
         progressBar.paused = true;
         state.progressBar = null;
      }

      if (state.content != null) {
         state.content.setParent(null);
         state.content = null;
      }

      for(int i = 0; i < state.monthNames.length; ++i) {
         state.monthNames[i] = null;
      }

      // With the archive null, isActive reports false until initRenderState runs again.
      if (state.archive != null) {
         ImageCache.release(state.archive);
         state.archive = null;
      }

   }
}
