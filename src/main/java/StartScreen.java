public final class StartScreen extends DialogScreen {
   public StartScreen(GameScreen gameScreen) {
      super(gameScreen);
   }

   public final TextBuffer createTarget() {
      ResourceEntry entry = ResourceCache.getEntry(-2144763841);
      TextBuffer word = (TextBuffer)entry.source.get(584);
      ResourceCache.release(entry);
      return word;
   }

   public final void setupPanels(PanelView widget, ToggleView toggle) {
      widget.setVisible(false);
      toggle.setVisible(false);
   }

   public final void onLayout() {
      TextLabel toggle = (TextLabel)this.gameScreen.items.get(18);
      ResourceEntry ent = ResourceCache.getEntry(-2144763841);
      int reserved = 590 + RandomUtil.randomInt(0, 1);
      TextBuffer kb = (TextBuffer)ent.source.get(reserved);
      ResourceCache.release(ent);
      toggle.setText(kb);
   }

   public final int getWidth() {
      return 107;
   }

   public final int getHeight() {
      return 17;
   }

   public final int getSpacing() {
      return 86;
   }
}
