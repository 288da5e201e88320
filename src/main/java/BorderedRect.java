public final class BorderedRect extends PanelWidget {
   public BorderedRect(byte style, int left, int top, int width, int height) {
      super(2, style, left, top, width, height);
   }
}
