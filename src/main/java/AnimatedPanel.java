/**
 * Base for panels that show a body scene with opening and closing animations run by a GameScene2
 * player. acquire lets the subclass build its layout before the base acquire runs. onLoaded loads
 * the body and puts it under a host node read from the handle's reader. attach lays the body out
 * at bodyWidth, attaches, builds the player and only then lets the subclass bind controls. onStart
 * and canClose start and poll the opening, onPause and isEnabled the closing, and detach releases
 * the player and disposes the body.
 */
public abstract class AnimatedPanel extends ResourceWidget {
   public GameScene body;
   public GameScene2 playback = new GameScene2();
   public short bodyWidth;

   public AnimatedPanel(int id) {
      super(id);
   }

   public abstract void setupLayout();

   public abstract void bindControls();

   public void acquire() {
      this.setupLayout();
      super.acquire();
      this.playback.owner = ImageCache.getEntry(1507374);
   }

   public void onLoaded() {
      super.onLoaded();
      if (this.body != null) {
         this.body.loadResources();
      }

      ObjectGraphReader source = this.handle.source;
      source.nextIndex = 0;
      this.host = (SceneNode)source.getObjectAt(-1);
      this.body.setParent(this.host);
      this.playback.loadLayers();
      this.playback.backdrop = this.host;
   }

   public final void onStart() {
      this.playback.playOpening();
   }

   public final boolean canClose() {
      return this.playback.isOpeningFinished();
   }

   public void attach(SceneNode root) {
      GameScene scene;
      (scene = this.body).layoutPanels(this.bodyWidth);
      scene.updatePositions();
      scene.invalidate();
      super.attach(root);
      this.playback.build();
      this.bindControls();
   }

   public void detach() {
      this.playback.release();
      if (this.body != null) {
         this.body.setParent(null);
         this.body.dispose();
         this.body = null;
      }

      super.detach();
   }

   public final void onPause() {
      this.playback.playClosing();
   }

   public final boolean isEnabled() {
      return this.playback.isClosingFinished();
   }
}
