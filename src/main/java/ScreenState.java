/**
 * Drives a popup through a phase cycle on each update: 0 creates and acquires it, 1 waits until it
 * is ready and then attaches and starts it, 2 waits for canClose before showing it, and 4 waits to
 * run a pending enter or exit action. Other phases run per-frame work. transition either records
 * such an action and pauses the popup, or sets its visibility, and input counts only while the
 * popup is shown in phase 3.
 */
public abstract class ScreenState extends InputAdapter {
   public ScreenBase owner;
   public ResourceWidget popup;
   public int phase;
   private boolean shown;
   private int pendingAction;

   public ScreenState(ScreenBase owner) {
      super();
      this.owner = owner;
      this.phase = 0;
      // 3 means no pending action; only 0 (enter) and 1 (exit) are acted on.
      this.pendingAction = 3;
   }

   public final boolean isReady() {
      return this.popup != null && this.popup.isReady();
   }

   public SceneNode getTarget() {
      return this.owner.createView().createRoot();
   }

   public void start() {
      // popup must be non-null here; update calls this only after the popup reports ready.
      this.popup.attach(this.getTarget());
      this.phase = 3;
   }

   public void stop() {
      if (this.popup != null) {
         this.popup.detach();
         this.popup = null;
      }

      this.phase = 0;
   }

   public boolean handleKey(int key, boolean pressed) {
      return false;
   }

   /**
    * Reports true only while active and ready.
    */
   public boolean keyPressed(int key) {
      return this.isActive() && this.isReady();
   }

   public boolean keyReleased(int key) {
      return this.isActive() && this.isReady();
   }

   public void onEnter() {
   }

   public void onExit() {
   }

   public final boolean isActive() {
      return this.shown && 3 == this.phase;
   }

   public boolean update(int time, int delta) {
      GameAccess access = GameAccess.getInstance();
      ResourceWidget current = this.popup;
      if (this.phase == 0) {
         this.createPopup();
         this.popup.handler = this;
         this.popup.acquire();
         this.phase = 1;
         // While the popup is still loading, GameAccess is made visible; it is hidden again once
         // the popup starts.
         if (!this.isReady()) {
            access.setVisible(true);
         }
      } else if (1 == this.phase && this.isReady() || 2 == this.phase && current.canClose()) {
         if (1 == this.phase) {
            this.popup.onLoaded();
            this.start();
            current.setVisible(true);
            access.setVisible(false);
            current.onStart();
            this.phase = 2;
         }

         // Checked again after phase 1, so a popup that can close at once reaches phase 3 in the
         // same update.
         if (2 == this.phase && current.canClose()) {
            this.transition(true, 3);
            this.phase = 3;
         }
      } else if (4 == this.phase) {
         int action;
         // An action runs only once the popup is enabled; the pending value resets to 3 before
         // onEnter or onExit, so each fires once.
         if (((action = this.pendingAction) == 0 || action == 1) && current.isEnabled()) {
            this.transition(false, 3);
            this.phase = 5;
            this.pendingAction = 3;
            if (action == 0) {
               this.onEnter();
               return true;
            }

            if (action == 1) {
               this.onExit();
               return true;
            }
         }
      } else {
         this.onFrame(time, delta);
      }

      return true;
   }

   public int getLeftLabel() {
      return 424;
   }

   public int getRightLabel() {
      return 425;
   }

   /**
    * Action 0 or 1 pauses the popup and defers the callback to phase 4; any other action only sets
    * visibility, giving focus back to the owner when hidden or not ready and otherwise refreshing
    * the host view.
    */
   public final void transition(boolean visible, int action) {
      if (this.popup != null) {
         if (action == 0 || action == 1) {
            ((GameMain)simcitydeluxe.game.main).release();
            this.popup.onPause();
            this.phase = 4;
            this.pendingAction = action;
         } else {
            this.shown = visible;
            this.popup.setVisible(visible);
            if (!visible || !this.popup.isReady()) {
               this.owner.takeFocus();
               return;
            }

            this.popup.getHost().refreshView();
         }
      }

   }

   public abstract void createPopup();
}
