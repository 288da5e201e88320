public abstract class ScreenState extends InputAdapter {
   public ScreenBase owner;
   public ResourceWidget actor;
   public int phase;
   private boolean pendingFlag;
   private int pendingAction;

   public ScreenState(ScreenBase owner) {
      super();
      this.owner = owner;
      this.phase = 0;
      this.pendingAction = 3;
   }

   public final boolean isReady() {
      boolean ready;
      if (this.actor != null && this.actor.isReady()) {
         ready = true;
      } else {
         ready = false;
      }

      return ready;
   }

   public SceneNode getTarget() {
      return this.owner.createView().getRoot();
   }

   public void start() {
      this.actor.attach(this.getTarget());
      this.phase = 3;
   }

   public void stop() {
      if (this.actor != null) {
         this.actor.detach();
         this.actor = null;
      }

      this.phase = 0;
   }

   public boolean handleKey(int key, boolean pressed) {
      return false;
   }

   public boolean canAct(int action) {
      boolean allowed;
      if (this.isActive() && this.isReady()) {
         allowed = true;
      } else {
         allowed = false;
      }

      return allowed;
   }

   public boolean canSelect(int item) {
      boolean allowed;
      if (this.isActive() && this.isReady()) {
         allowed = true;
      } else {
         allowed = false;
      }

      return allowed;
   }

   public void onEnter() {
   }

   public void onExit() {
   }

   public final boolean isActive() {
      boolean active;
      if (this.pendingFlag && 3 == this.phase) {
         active = true;
      } else {
         active = false;
      }

      return active;
   }

   public boolean update(int first, int second) {
      GameAccess access = GameAccess.getInstance();
      ResourceWidget current = this.actor;
      boolean handled;
      if (this.phase == 0) {
         this.onStart();
         this.actor.handler = this;
         this.actor.acquire();
         this.phase = 1;
         if (!this.isReady()) {
            access.setVisible(true);
         }
      } else if (1 == this.phase && this.isReady() || 2 == this.phase && current.canClose()) {
         if (1 == this.phase) {
            this.actor.onUpdate();
            this.start();
            current.setVisible(true);
            access.setVisible(false);
            current.onStart();
            this.phase = 2;
         }

         if (2 == this.phase && current.canClose()) {
            this.transition(true, 3);
            this.phase = 3;
         }
      } else if (4 == this.phase) {
         int action;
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
         this.onFrame(first, second);
      }

      handled = true;
      return handled;
   }

   public int getHelpId() {
      return 424;
   }

   public int getCommandId() {
      return 425;
   }

   public final void transition(boolean visible, int action) {
      if (this.actor != null) {
         if (action == 0 || action == 1) {
            ((GameMain)simcitydeluxe.game.main).release();
            this.actor.onPause();
            this.phase = 4;
            this.pendingAction = action;
         } else {
            this.pendingFlag = visible;
            this.actor.setVisible(visible);
            if (!visible || !this.actor.isAnimating()) {
               this.owner.takeFocus();
               return;
            }

            this.actor.getHost().refreshView();
         }
      }

   }

   public abstract void onStart();

   public final void close() {
      this.stop();
   }

   public final void dismiss(boolean visible, int action) {
      this.transition(visible, action);
   }

   public final boolean onKey(int key, boolean pressed) {
      return this.handleKey(key, pressed);
   }

   public final int getLeftLabel() {
      return this.getHelpId();
   }

   public final int getRightLabel() {
      return this.getCommandId();
   }
}
