/**
 * Drives a list menu whose detail panel is rebuilt by onRowSelected for the chosen section and
 * entry: it swaps in the right view, fills its labels from game, budget and city state, and sets a
 * title. setArchive must come before loadImages, which resolves every node, label and sheet by
 * index from the archive's reader; releaseAll drops them again. Scenario games add a leading goals
 * section, so there are eight rows instead of seven and every archive index for lists, views and
 * titles shifts. One value box and one on/off switch are moved into whichever view needs them.
 */
public final class BudgetPanel2 extends ListLayoutBase {
   /**
    * Where each section's entries begin in the flat list of views; onRowSelected adds an entry
    * index to these to get one offset.
    */
   private IntArrayList sectionStarts;
   private BarChart barChart;
   /**
    * Four chart scale labels, filled top down with the maximum, three quarters, half and a quarter
    * of it.
    */
   private WrappedTextView[] scaleLabels = null;
   /**
    * Created only in scenario games; every use is behind an isScenario check or a null check.
    */
   private CellSpriteGroup goals;
   private SceneNode chartView;
   private SceneNode toggleButton;
   /**
    * One image widget shared by several detail views: each view that needs it makes itself the
    * parent and sets the box again.
    */
   private ImageWidget valueBox;
   private CarouselMenu onOffSwitch;
   /**
    * Selected loan tier 0 to 2; -1 until show sets it to 0, and set back to -1 whenever the closed
    * loan panel is shown.
    */
   public int loan = -1;
   /**
    * When set, entries that map to a tool code show the 12-bar chart in place of their own view.
    */
   public boolean detailMode;

   public BudgetPanel2(MenuPanel menu) {
      super(menu, 8, 2);
      this.barChart = new BarChart();
      this.scaleLabels = new WrappedTextView[4];
      this.panel = new ViewPanel();
      if (MenuPanel.isScenario()) {
         this.goals = new CellSpriteGroup((byte)0);
      }

   }

   public final void setArchive(ChannelState state) {
      super.setArchive(state);
      BarChart chart = this.barChart;
      chart.archive = state;
      // The chart area is 108 by 86; onRowSelected draws bars up to 80 high with their bottom at y
      // 82, inside that height.
      chart.setSize((short)108, (short)86);
      if (MenuPanel.isScenario()) {
         this.goals.archive = ImageCache.getEntry(1867833);
      }

   }

   public final void loadImages() {
      super.loadImages();
      ObjectGraphReader source = this.archive.source;
      this.root = (SceneNode)source.getObjectAt(75);
      this.categories = (CarouselMenu)source.getObjectAt(76);
      this.sectionStarts = (IntArrayList)source.getObjectAt(77);

      int i;
      // Slot 0 of each pair styles cells and slot 1 styles rows (see layoutCell and layoutRow);
      // the B sheets are used when alternate is true.
      for(i = 0; i < 2; ++i) {
         this.rowsA[i] = (Sprite)source.getObjectAt(79 + i);
         this.rowsB[i] = (Sprite)source.getObjectAt(81 + i);
         this.imagesA[i] = (SpriteSheet)source.getObjectAt(83 + i);
         this.imagesB[i] = (SpriteSheet)source.getObjectAt(85 + i);
      }

      // Lists start one index later outside scenarios, so both layouts end at index 94: 87 to 94
      // with eight rows, 88 to 94 with seven.
      for(i = 0; i < this.getRowCount(); ++i) {
         this.lists[i] = (CarouselMenu)source.getObjectAt((MenuPanel.isScenario() ? 87 : 88) + i);
      }

      this.panel.loadResources();
      if (MenuPanel.isScenario()) {
         this.goals.loadSprites();
      }

      BarChart chart = this.barChart;
      // The bar sheet comes from the chart's own archive, set in setArchive, not from this panel's
      // archive.
      chart.barSheet = (SpriteSheet)chart.archive.source.getObjectAt(151);
      this.chartView = (SceneNode)source.getObjectAt(150);
      // The chart hangs under chartView, which detail mode shows in place of the entry view.
      chart.setParent(this.chartView);
      chart.setPosition((short)38, (short)3);

      for(int bar = 0; bar < 4; ++bar) {
         this.scaleLabels[bar] = (WrappedTextView)source.getObjectAt(152 + bar);
      }

      this.toggleButton = (SceneNode)source.getObjectAt(156);
      SpriteSheet sheet = (SpriteSheet)source.getObjectAt(315);
      // Built once and reused across loads; releaseAll nulls it, so the next load builds a fresh
      // one from sheet 315.
      if (this.valueBox == null) {
         this.valueBox = new ImageWidget(sheet);
      }

      this.onOffSwitch = (CarouselMenu)source.getObjectAt(168);
      ByteStream.layoutItems(this.onOffSwitch, 0, 11);
      // Both switch items send their events to this panel.
      this.onOffSwitch.getItem(0).target = this;
      this.onOffSwitch.getItem(1).target = this;
   }

   public final void releaseAll() {
      // Detaches the shared box from whichever view it was last put into before dropping it.
      if (this.valueBox != null) {
         this.valueBox.setParent((SceneNode)null);
         this.valueBox = null;
      }

      this.sectionStarts = null;
      BarChart chart = this.barChart;
      // The chart object itself is kept; only its archive, sheet and parent are cleared, so
      // setArchive and loadImages must run again before it is drawn.
      chart.archive = null;
      chart.barSheet = null;
      this.barChart.setParent((SceneNode)null);
      this.chartView = null;

      for(int i = 0; i < 4; ++i) {
         this.scaleLabels[i] = null;
      }

      this.toggleButton = null;
      super.releaseAll();
      if (this.goals != null) {
         this.goals.release();
      }

   }

   public final void show(boolean visible) {
      // Defaults the loan choice to tier 0 the first time, or after the closed loan panel reset
      // it; a tier already chosen is kept.
      if (this.loan == -1) {
         this.loan = 0;
      }

      super.show(visible);
   }

   /**
    * Marks the button for a section and entry as selected or not, with alternate picking the other
    * widget of each pair. Example: section 2, entry 1, alternate gives widget 158; any other
    * section 2 entry gives 117 or 118. Section 3 entry 0 uses the switch arrows, prev for
    * alternate. Any other pair matches no widget and changes nothing.
    */
   public final void updateButtons(boolean alternate, boolean selected, int index, int section) {
      int id = -1;
      if (section == 2) {
         if (index == 1) {
            if (alternate) {
               id = 158;
            } else {
               id = 159;
            }
         } else if (alternate) {
            id = 117;
         } else {
            id = 118;
         }
      } else if (section == 5) {
         if (index == 1) {
            if (alternate) {
               id = 120;
            } else {
               id = 121;
            }
         } else if (index == 0) {
            if (alternate) {
               id = 126;
            } else {
               id = 127;
            }
         }
      } else if (section == 3 && index == 0) {
         ToggleWidget toggle;
         if (alternate) {
            toggle = this.onOffSwitch.prevArrow;
         } else {
            toggle = this.onOffSwitch.nextArrow;
         }

         toggle.setSelected(selected);
         return;
      }

      if (id != -1) {
         ((ToggleWidget)this.archive.source.getObjectAt(id)).setSelected(selected);
      }

   }

   /** The panel shows its entry again, with the values a command just changed. */
   public final void refresh() {
      this.onRowSelected(this.controller.categories.selectedIndex, this.controller.currentIndex());
   }

   public final int getRowCount() {
      // Eight rows with the scenario goals section, seven without.
      return MenuPanel.isScenario() ? 8 : 7;
   }

   public final void layoutRow(ToggleWidget widget, boolean alternate) {
      if (alternate) {
         BuildingRenderer.applyLayout(widget, this.rowsB[1], this.imagesB[1]);
      } else {
         BuildingRenderer.applyLayout(widget, this.rowsA[1], this.imagesA[1]);
      }

   }

   /**
    * Cells use slot 0 sheets; rows use slot 1 in layoutRow.
    */
   public final void layoutCell(int row, int column, ToggleWidget widget, boolean alternate) {
      if (alternate) {
         BuildingRenderer.applyLayout(widget, this.rowsB[0], this.imagesB[0]);
      } else {
         BuildingRenderer.applyLayout(widget, this.rowsA[0], this.imagesA[0]);
      }

   }

   /**
    * Turns section and entry into a flat offset, shows the view at that offset, fills it by
    * section, then sets the title found at the same offset in a second archive. The switch counts
    * sections as scenario games do, which is why the section is raised outside them.
    */
   public final void onRowSelected(int section, int index) {
      // Title archive, released at the end of this method.
      ChannelState entry = ImageCache.getEntry(-2144763841);
      int offset = 0;
      if (!MenuPanel.isScenario()) {
         // without the goals section the indices shift by one
         ++section;
         // Outside scenarios offsets count from section 1's start. Example: section 0 entry 2
         // becomes section 1, and the offset is -starts[1] + starts[1] + 2 = 2.
         offset = offset - this.sectionStarts.items[1];
      }

      offset += this.sectionStarts.items[section] + index;
      // Views start at 95 in scenarios and 97 otherwise.
      SceneNode node = (SceneNode)this.archive.source.getObjectAt((MenuPanel.isScenario() ? 95 : 97) + offset);
      ((ViewPanel)this.panel).setView(node);
      SceneNode view = ((ViewPanel)this.panel).view;
      // Panel height is the view's bottom edge plus 7; e.g. a view at y 10 that is 60 high gives
      // 77.
      this.panel.setSize(this.panel.width, (short)(view.y + view.height + 7));
      switch (section) {
         case 0:
            // Section 0 fills content only for the goals entry of a scenario.
            if (!MenuPanel.isScenario() || index != 0) {
               break;
            }

            CellSpriteGroup group = this.goals;
            group.clearViews();
            group.render(view);
            group.drawBars();
            break;
         case 1: {
            CityManager manager = CityManager.getInstance();
            DensityMap density = CityModel.getInstance().map.signals;
            Game game = Game.getInstance();
            Budget budget = game.budget;
            BuildingGrid grid = CityModel.getInstance().grid;
            int densityValue = density.getValue((byte)0);
            byte toolCode = MenuPanel.toToolCode(index);
            // Detail mode draws the chart for any entry with a tool code; code -1 falls through to
            // the text branches below.
            if (this.detailMode && toolCode != -1) {
               int maxValue;
               if (toolCode == 0) {
                  maxValue = 750000;
               } else if (toolCode == 11) {
                  maxValue = 15000;
               } else if (toolCode == 12) {
                  maxValue = 15000;
               } else if (toolCode == 13) {
                  maxValue = 35000;
               } else {
                  maxValue = 20000;
               }

               // Only code 0 draws a single series and hides the toggle; every other code also
               // draws a second series.
               boolean showSecond = toolCode != 0;
               this.toggleButton.setVisible(showSecond);
               ((ViewPanel)this.panel).setView(this.chartView);
               BarChart chart = this.barChart;
               chart.type = toolCode;
               chart.showSecond = showSecond;
               chart.maxValue = maxValue;
               int limit = chart.maxValue;
               Tally statistics = CityManager.getInstance().statistics;

               // Twelve bars, one per value index. Each value is capped at the scale, scaled to
               // 0..80 and hung from the baseline at 82; e.g. 5000 on a 20000 scale gives height
               // 20 at y 62, and anything above the scale draws a full bar at y 2.
               for(int i = 0; i < 12; ++i) {
                  int amount;
                  if ((amount = statistics.valueAt(chart.type, i, false)) > limit) {
                     amount = limit;
                  }

                  chart.barHeight[i] = (short)(amount * 80 / limit);
                  chart.barY[i] = (short)(82 - chart.barHeight[i]);
                  // The second series reuses amount and stores only a y, no height.
                  if (chart.showSecond && (amount = statistics.valueAt(chart.type, i, true)) > limit) {
                     amount = limit;
                  }

                  if (chart.showSecond) {
                     chart.secondBarY[i] = (short)(82 - amount * 80 / limit);
                  }
               }

               // Scale labels by shifts: for 750000 the quarter is 187500 and the half 375000, so
               // the labels read 750000, 562500, 375000, 187500.
               int quarter = maxValue >> 2;
               int half = maxValue >> 1;
               WrappedTextView[] bars;
               (bars = this.scaleLabels)[0].setText(NetworkPlanner.formatCount(maxValue));
               bars[1].setText(NetworkPlanner.formatCount(half + quarter));
               bars[2].setText(NetworkPlanner.formatCount(half));
               bars[3].setText(NetworkPlanner.formatCount(quarter));
            } else if (toolCode == 0) {
               WrappedTextView populationText = (WrappedTextView)view.childAt(1);
               WrappedTextView peakText = (WrappedTextView)view.childAt(3);
               WrappedTextView averageText = (WrappedTextView)view.childAt(5);
               WrappedTextView monthsText = (WrappedTextView)view.childAt(7);
               populationText.setText(NetworkPlanner.formatMoney(densityValue, false));
               peakText.setText(NetworkPlanner.formatMoney(manager.statistics.peakPopulation, false));
               int weighted = 0;
               int total = 0;
               NodeIterator buildings;
               (buildings = grid.buildingCursors[0]).current = null;
               buildings.next = buildings.list.head;

               while(buildings.hasNext()) {
                  ZoneBuildingA building = (ZoneBuildingA)buildings.next();
                  int population = building.population;
                  // Population-weighted average land value: sum of value times population over
                  // total population; e.g. 100 at 50 and 300 at 30 gives (5000 + 9000) / 400 = 35.
                  // With no population it shows 0.
                  weighted += building.getLandValue() * population;
                  total += population;
               }

               int average = total != 0 ? weighted / total : 0;
               ShortString averageValue = new ShortString(average);
               averageValue.concat(ShortString.ofChar((short)37));
               averageText.setText(averageValue);
               int months = game.clock.periods;
               // Caps the shown period count at four digits.
               if (9999 < months) {
                  months = 9999;
               }

               monthsText.setText(new ShortString(months));
            } else {
               switch (toolCode) {
                  case 8: {
                     // Each tool code reads its own budget.amounts slot: 8 uses 3, 11 uses 0, 12
                     // uses 1, 13 uses 2.
                     WrappedTextView first = (WrappedTextView)view.childAt(1);
                     WrappedTextView second = (WrappedTextView)view.childAt(3);
                     WrappedTextView third = (WrappedTextView)view.childAt(5);
                     // Codes 8 and 13 compare a need scaled from the density value with the grid's
                     // supplied total; only code 8 clamps a negative supply to 0.
                     int needed = NetworkPlanner.scaleByLevel((byte)8, densityValue);
                     int supplied = grid.totalValue((byte)8);
                     if (supplied <= 0) {
                        supplied = 0;
                     }

                     first.setText(NetworkPlanner.formatMoney(needed, false));
                     second.setText(NetworkPlanner.formatMoney(supplied, false));
                     third.setText(NetworkPlanner.formatMoney(budget.amounts[3], true));
                     break;
                  }
                  case 11: {
                     WrappedTextView first = (WrappedTextView)view.childAt(1);
                     WrappedTextView second = (WrappedTextView)view.childAt(3);
                     WrappedTextView third = (WrappedTextView)view.childAt(5);
                     first.setText(NetworkPlanner.formatMoney(manager.computeTotal((byte)0), false));
                     second.setText(NetworkPlanner.formatMoney(manager.totalFor((byte)0), false));
                     third.setText(NetworkPlanner.formatMoney(budget.amounts[0], true));
                     break;
                  }
                  case 12: {
                     WrappedTextView first = (WrappedTextView)view.childAt(1);
                     WrappedTextView second = (WrappedTextView)view.childAt(3);
                     WrappedTextView third = (WrappedTextView)view.childAt(5);
                     first.setText(NetworkPlanner.formatMoney(manager.computeTotal((byte)1), false));
                     second.setText(NetworkPlanner.formatMoney(manager.totalFor((byte)1), false));
                     third.setText(NetworkPlanner.formatMoney(budget.amounts[1], true));
                     break;
                  }
                  case 13: {
                     WrappedTextView first = (WrappedTextView)view.childAt(1);
                     WrappedTextView second = (WrappedTextView)view.childAt(3);
                     WrappedTextView third = (WrappedTextView)view.childAt(5);
                     int needed = NetworkPlanner.scaleByLevel((byte)13, densityValue);
                     int supplied = grid.totalValue((byte)13);
                     first.setText(NetworkPlanner.formatMoney(needed, false));
                     second.setText(NetworkPlanner.formatMoney(supplied, false));
                     third.setText(NetworkPlanner.formatMoney(budget.amounts[2], true));
                     break;
                  }
                  default:
                     break;
               }
            }
            break;
         }
         case 2: {
            if (index == 0) {
               // Puts the shared value box into this view at 33,51, sized 93 by 18; the loan,
               // switch, level and sound views use the same spot.
               this.valueBox.setParent(view);
               this.valueBox.setSize((short)93, (short)18);
               this.valueBox.setPosition((short)33, (short)51);
               this.valueBox.invalidate();
               WrappedTextView rateText = (WrappedTextView)view.childAt(1);
               WrappedTextView rateValueText = (WrappedTextView)view.childAt(2);
               WrappedTextView totalText = (WrappedTextView)view.childAt(3);
               Budget budget = Game.getInstance().budget;
               ShortString rate = new ShortString(budget.rate);
               rate.concat(ValueTracker.encodeString("%"));
               rateText.setText(rate);
               // The income line shows computeIncome multiplied by ten.
               rateValueText.setText(NetworkPlanner.formatMoney(budget.computeIncome() * 10, true));
               totalText.setText(NetworkPlanner.formatMoney(budget.total(), true));
            } else {
               ObjectGraphReader source = this.archive.source;
               CityStartState cityStart = ((GameMain)simcitydeluxe.game.main).state.cityStart;
               SceneNode newPanel = (SceneNode)source.getObjectAt(115);
               SceneNode closedPanel = (SceneNode)source.getObjectAt(116);
               // Loans are offered only in a new city outside the tutorial; otherwise the closed
               // panel shows a message instead.
               boolean canStart = cityStart.isModeNew() && !cityStart.isTutorial();
               newPanel.setVisible(canStart);
               closedPanel.setVisible(!canStart);
               if (canStart) {
                  this.valueBox.setParent(newPanel);
                  this.valueBox.invalidate();
                  WrappedTextView costText = (WrappedTextView)newPanel.childAt(1);
                  WrappedTextView feeText = (WrappedTextView)newPanel.childAt(3);
                  this.valueBox.setPosition((short)33, (short)51);
                  this.valueBox.setSize((short)93, (short)18);
                  int fee = 0;
                  // Fee and cost by tier: 0 is 200 and 10000, 1 is 500 and 25000, 2 is 1000 and
                  // 50000; any other loan value shows 0 for both.
                  switch (this.loan) {
                     case 0:
                        fee = 200;
                        break;
                     case 1:
                        fee = 500;
                        break;
                     case 2:
                        fee = 1000;
                  }

                  feeText.setText(NetworkPlanner.formatMoney(fee, true));
                  // The cost label takes the box's width and x so its text lines up over the box.
                  costText.setSize(this.valueBox.width, costText.height);
                  costText.setPosition(this.valueBox.x, (short)51);
                  int cost = 0;
                  switch (this.loan) {
                     case 0:
                        cost = 10000;
                        break;
                     case 1:
                        cost = 25000;
                        break;
                     case 2:
                        cost = 50000;
                  }

                  costText.setText(NetworkPlanner.formatMoney(cost, true));
                  WrappedTextView statusText = (WrappedTextView)source.getObjectAt(157);
                  ModeSettings settings;
                  ShortString status;
                  // An active loan shows fixed string 201; otherwise a copy of string 202 (repaid)
                  // or 203 gets a month: the month it finished if repaid, else ModeSettings.MONTHS
                  // - 1, written one-based by adding 1.
                  if ((settings = Game.getInstance().budget.loans).isActive(this.loan)) {
                     status = (ShortString)source.getObjectAt(201);
                  } else {
                     boolean repaid = settings.wasRepaid(this.loan);
                     status = new ShortString((ShortString)source.getObjectAt(repaid ? 202 : 203));
                     int month = repaid ? settings.finishedAt[this.loan] : ModeSettings.MONTHS - 1;
                     WorldUtils.writeString(status, month + 1);
                  }

                  statusText.setText(status);
               } else {
                  WrappedTextView message = (WrappedTextView)closedPanel.childAt(0);
                  int messageId = cityStart.isTutorial() ? 149 : 204;
                  message.setText((ShortString)source.getObjectAt(messageId));
                  // Centres the message vertically; e.g. a view 80 high and a message 20 high give
                  // y 30.
                  message.setPosition(message.x, (short)((view.height - message.height) / 2));
                  // Clearing the tier makes the next show pick tier 0 again.
                  this.loan = -1;
               }
            }
            break;
         }
         case 3: {
            CityStartState cityStart = ((GameMain)simcitydeluxe.game.main).state.cityStart;
            PlacementController placement = Game.getInstance().placement;
            ObjectGraphReader source = this.archive.source;
            if (index == 0) {
               WrappedTextView label = (WrappedTextView)source.getObjectAt(78);
               // In the tutorial the label shows the tutorial text centred in the view; otherwise
               // it sits at the top above the on/off switch and value box.
               if (cityStart.isTutorial()) {
                  label.setText((ShortString)source.getObjectAt(149));
                  // Relayout runs only when the alignment actually changes.
                  if (label.alignment != 1) {
                     label.alignment = 1;
                     label.relayout();
                  }

                  label.setPosition(label.x, (short)((view.height - label.height) / 2));
               } else {
                  this.onOffSwitch.setPosition((short)0, (short)51);
                  this.onOffSwitch.setParent(view);
                  this.valueBox.setParent(view);
                  this.valueBox.setSize((short)93, (short)18);
                  this.valueBox.setPosition((short)33, (short)51);
                  this.valueBox.invalidate();
                  if (label.alignment != 0) {
                     label.alignment = 0;
                     label.relayout();
                  }

                  label.setPosition(label.x, (short)0);
                  ShortString text;
                  // Scenario cities lock the switch on item 1 and hide both arrows; otherwise the
                  // switch shows item 0 when placement is enabled and item 1 when not.
                  if (cityStart.isScenario()) {
                     this.onOffSwitch.selectIndex(1, false);
                     this.onOffSwitch.nextArrow.setShown(false);
                     this.onOffSwitch.prevArrow.setShown(false);
                     text = (ShortString)source.getObjectAt(171);
                  } else {
                     text = (ShortString)source.getObjectAt(172);
                     CarouselMenu menu = this.onOffSwitch;
                     int selection = placement.enabled ? 0 : 1;
                     menu.selectIndex(selection, false);
                  }

                  label.setText(text);
               }
            } else {
               boolean running = placement.isTaskRunning();
               // scenarioIncome holds in scenarios whose target has item 8 selected; there entries
               // 2 and 3 get their own text, or text 131 once startedCount reaches the start
               // limit.
               boolean scenarioIncome = cityStart.isScenario() && cityStart.playState.target.selectedIndex == 8;
               boolean belowLimit = placement.startedCount < PlacementController.getStartLimit();
               int textId = 0;
               int viewId = 0;
               switch (index) {
                  case 1:
                     viewId = 133;
                     textId = scenarioIncome ? 135 : 134;
                     break;
                  case 2:
                     viewId = 136;
                     if (scenarioIncome) {
                        textId = belowLimit ? 138 : 131;
                     } else {
                        textId = 137;
                     }
                     break;
                  case 3:
                     viewId = 139;
                     if (scenarioIncome) {
                        textId = belowLimit ? 141 : 131;
                     } else {
                        textId = 140;
                     }
                     break;
                  default:
                     textId = 0;
               }

               // These overrides come after the per-entry text, so a running task shows 132, and
               // the tutorial text 149 wins over both.
               if (running) {
                  textId = 132;
               }

               if (cityStart.isTutorial()) {
                  textId = 149;
               }

               WrappedTextView label = (WrappedTextView)source.getObjectAt(viewId);
               label.setText(new ShortString((ShortString)source.getObjectAt(textId)));
               label.setPosition(label.x, (short)((view.height - label.height) / 2));
            }
            break;
         }
         case 4: {
            ObjectGraphReader source = this.archive.source;
            boolean running = Game.getInstance().placement.isTaskRunning();
            WrappedTextView label = (WrappedTextView)source.getObjectAt(142 + index);
            // Here running is tested first, so a running task shows 148 even in the tutorial;
            // otherwise 149 in the tutorial, else 145 plus the entry.
            int textId = running ? 148 : (((GameMain)simcitydeluxe.game.main).state.cityStart.isTutorial() ? 149 : 145 + index);
            label.setText(new ShortString((ShortString)source.getObjectAt(textId)));
            // The label is stretched over the whole view.
            label.setBounds((short)0, (short)0, view.width, view.height);
            break;
         }
         case 5: {
            if (index == 1) {
               this.valueBox.setParent(view);
               this.valueBox.setPosition((short)33, (short)51);
               this.valueBox.setSize((short)93, (short)18);
               this.valueBox.invalidate();
               // Text for the current level is 122 plus levelSetting.level, shown in label 119.
               int textId = 122 + ((GameMain)simcitydeluxe.game.main).state.levelSetting.level;
               ((WrappedTextView)this.archive.source.getObjectAt(119)).setText((ShortString)this.archive.source.getObjectAt(textId));
            }

            if (index == 0) {
               ObjectGraphReader source = this.archive.source;
               this.valueBox.setParent(view);
               this.valueBox.setPosition((short)33, (short)51);
               this.valueBox.setSize((short)93, (short)18);
               this.valueBox.invalidate();
               WrappedTextView label = (WrappedTextView)source.getObjectAt(125);
               int textId;
               // Sound on picks text 129, off picks 130.
               if (((GameMain)simcitydeluxe.game.main).state.sound.enabled) {
                  textId = 129;
               } else {
                  textId = 130;
               }

               label.setText((ShortString)source.getObjectAt(textId));
            }
            break;
         }
         default:
            break;
      }

      // Titles sit at 668 plus offset in scenarios and 670 plus offset otherwise.
      offset = (MenuPanel.isScenario() ? 668 : 670) + offset;
      ShortString title = (ShortString)entry.source.getObjectAt(offset);
      this.panel.setText(title);
      ImageCache.release(entry);
   }
}
