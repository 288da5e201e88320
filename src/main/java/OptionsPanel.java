/**
 * Holds the widgets of a collapsible panel with three tabs, eleven sub-views and trend icons, and
 * keeps them in step with its state. setPosition sizes a bar from a slide value, setCollapsed
 * clears the tab selection and toggles a track node, refreshTabs restyles the three tabs from
 * selectedIndex, and showTrend updates one trend icon from a city signal. The constructor creates
 * the arrays empty, and they must be filled before these methods run.
 */
public final class OptionsPanel {
   public FrameSprite[] markers = null;
   public SceneNode[] groups = null;
   public SceneNode track;
   public LayoutHolder tooltip;
   public FrameSprite[] knobs = null;
   public int selectedIndex;
   public StateHandler[] views = null;
   public ImageWidget[] labels = null;
   public boolean collapsed;
   public WrappedTextView populationText;
   public WrappedTextView rateText;
   public int lastValue;
   public FrameSprite tierIcon;
   public FrameSprite populationTrend;
   public FrameSprite[] rows = null;
   public FrameSprite[] trends = null;
   public SceneNode barSprite;
   public ChannelState context;

   public OptionsPanel() {
      super();
      // -1 means no tab is selected, so refreshTabs then shows no group.
      this.selectedIndex = -1;
      this.collapsed = true;
      this.lastValue = -1;
      this.markers = new FrameSprite[3];
      this.groups = new SceneNode[3];
      this.knobs = new FrameSprite[3];
      this.views = new StateHandler[11];
      this.labels = new ImageWidget[3];
      this.trends = new FrameSprite[8];
      this.rows = new FrameSprite[3];

      // The first three views are sliders, the remaining ones gauges.
      for(int index = 0; index < 11; ++index) {
         int kind = -1;
         switch(index) {
         case 0:
         case 1:
         case 2:
            kind = 0;
            break;
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
            kind = 1;
            break;
         default:
            break;
         }

         if (kind == 0) {
            this.views[index] = new SliderControl();
         } else {
            this.views[index] = new GaugeWidget();
         }
      }

   }

   /**
    * Slide value from 0 to 150, clamped above at 150; when collapsed it runs backwards.
    */
   public final void setPosition(int value) {
      int clamped = value;
      if (150 < value) {
         clamped = 150;
      }

      int progress = clamped;
      if (this.collapsed) {
         progress = 150 - clamped;
      }

      // 16.16 fixed-point blend from height 133 down to 21: progress 75 gives fraction 32768 and
      // height (32768*133+32768*21)>>16 = 77.
      int fraction = (progress << 16) / 150;
      int barHeight = ((65536 - fraction) * 133 + fraction * 21) >> 16;
      // At progress 0 the tooltip's parent is shown only when the panel is expanded.
      if (progress == 0) {
         this.tooltip.parent.setVisible(!this.collapsed);
      }

      SceneNode bar = this.barSprite;
      bar.setSize(bar.width, (short)barHeight);
      // The bar's bottom edge stays at y 298 while its height changes.
      bar.setPosition(bar.x, (short)(298 - barHeight));
   }

   public final void setCollapsed(boolean collapsed) {
      this.collapsed = collapsed;
      if (collapsed) {
         this.selectedIndex = -1;
         this.refreshTabs();
      }

      // Outside tutorial cities the track is visible exactly when the panel is collapsed.
      if (!((GameMain)simcitydeluxe.game.main).state.cityStart.isTutorial()) {
         this.track.setVisible(collapsed);
         this.track.invalidate();
      }

   }

   /**
    * Only the selected row's group is visible; knob frames are 1 when selected and 3 otherwise,
    * except the first knob, which uses 0 or 2.
    */
   public final void refreshTabs() {
      for(int row = 0; row < 3; ++row) {
         this.groups[row].setVisible(row == this.selectedIndex);
         int frame = row == this.selectedIndex ? 1 : 3;
         this.knobs[row].setIndex(frame);
      }

      FrameSprite firstKnob = this.knobs[0];
      int firstFrame;
      if (this.selectedIndex == 0) {
         firstFrame = 0;
      } else {
         firstFrame = 2;
      }

      firstKnob.setIndex(firstFrame);
      ObjectGraphReader reader = this.context.source;

      for(int row = 0; row < 3; ++row) {
         // Markers swap between sprite sheets 277 and 278, and re-applying their current frame
         // makes the new sheet take effect.
         int sheetId = row == this.selectedIndex ? 277 : 278;
         SpriteSheet sheet = (SpriteSheet)reader.getObjectAt(sheetId);
         FrameSprite marker = this.markers[row];
         marker.tiles = sheet;
         marker.setIndex(marker.currentIndex);
      }

   }

   /**
    * Hides the trend icon when classifyValue returns -1 and sets a new frame only when it differs
    * from the current one.
    */
   public final void showTrend(byte signal, int cell) {
      int current = this.trends[cell].currentIndex;
      int frame = CityManager.getInstance().classifyValue(signal);
      this.trends[cell].setVisible(frame != -1);
      if (frame != current && frame != -1) {
         this.trends[cell].setIndex(frame);
      }

   }
}
