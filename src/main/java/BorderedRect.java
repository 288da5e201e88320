/**
 * Panel widget of kind 2; all setup happens in the superclass constructor.
 */
public final class BorderedRect extends PanelWidget {
   public BorderedRect(byte densityLevel, int x, int y, int width, int height) {
      super(2, densityLevel, x, y, width, height);
   }
}
