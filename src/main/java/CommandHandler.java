public class CommandHandler {	
	   public TaskQueue game;
	   public GameStateController view;

	   public boolean handleCommand(int cmd) {
	      boolean handled = true;
	      TaskQueue queue = this.game;
	      CityStartState path = ((GameMain)simcitydeluxe.game.main).state.cityStart;
	      if (cmd == -77) {
	         ZonePanel task = queue.list.head;
	         if (task != null) {
	            task.cancel();
	         }
	      } else if (cmd == -88) {
	         ZonePanel task = queue.list.head;
	         if (task != null && task.index != 25) {
	            if (task != null) {
	               task.cancel();
	            }

	            if (path.stage == 5) {
	               this.performAction(this.createAction(-42));
	            } else {
	               path.pendingCommand = true;
	            }
	         }
	      } else if (cmd == -89) {
	         if (path.stage == 5) {
	            this.clearSelection();
	         } else {
	            path.pendingCommand = false;
	         }
	      } else {
	         handled = false;
	      }

	      boolean handledMenu = handled;
	      if (!handled) {
	         handledMenu = true;
	         TaskQueue activeQueue = this.game;
	         switch(cmd) {
	         case -87:
	        	 this.clearSelection();
	        	 break;
	         case -86:
	            int[] menu = new int[]{-15, -14, -2, -13, -7, 0};

	            for(int i = 0; menu[i] != 0; ++i) {
	               ZonePanel task = this.createAction(menu[i]);
	               if (task != null) {
	                  ShortTable view = ShortTable.getCurrent();
	                  if (task.index == 9) {
	                     short st;
	                     if ((st = view.chosenLanguage) == 2) {
	                        st = LocaleResolver.getLocaleId();
	                     }

	                     if (st != 2 || view.chosenLanguage != 2) {
	                        continue;
	                     }
	                  }

	                  this.game.add(task);
	               }
	            }

	            if (!simcitydeluxe.game.main.active) {
	               this.game.add(this.createAction(-41));
	            }

	            this.view.show(this.game.list.head);
	            break;
	         case -85:
	            activeQueue.popAll();
	            this.performAction(this.createAction(-16));
	            break;
	         case -84:
	            activeQueue.popAll();
	            this.performAction(this.createAction(-15));
	            break;
	         case -83:
	            ZonePanel head = this.game.list.head;
	            if (head != null) {
	               this.view.show(head);
	            }
	            break;
	         case -73:
	            this.clearSelection();
	            break;
	         case -59:
	            activeQueue.popAll();
	            break;
	         case -39:
	            if (this.game.list.head.index == 24) {
	               this.game.list.removeHead();
	            }

	            this.performAction(this.createAction(cmd));
	            break;
	         case -38:
	         case -37:
	            InputState inputState = ((GameMain)simcitydeluxe.game.main).state.links;
	            ShortString url = new ShortString(inputState.primaryUrl);
	            if (cmd == -38) {
	               url.set(inputState.secondaryUrl);
	            }

	            boolean empty = url.chars[0] == 0;
	            boolean opened = false;
	            if (!empty) {
	               String urlString = ValueTracker.decodeString(url);
	               boolean launched = false;
	               simcitydeluxe instance = simcitydeluxe.instance;
	               String enabledFlag = ValueTracker.decodeString(GameScene3.readAppProperty(ValueTracker.encodeString("Browser-Launch-Enabled")));
	               if (enabledFlag != null && enabledFlag.equals("1")) {
	                  launched = true;
	               }

	               if (launched) {
	                  try {
	                     instance.openUrlOnExit = true;
	                     instance.exitUrl = urlString;
	                     instance.exitGame();
	                     opened = true;
	                  } catch (Throwable ignored) {
	                  }
	               }
	            }

	            if (!opened) {
	               this.handleCommand(-39);
	            }
	            break;
	         default:
	            ZonePanel task = this.createAction(cmd);
	            if (task != null) {
	               this.performAction(task);
	            } else {
	               handledMenu = false;
	            }
	         }
	      }

	      if (!handledMenu) {
	         GameMain gm = (GameMain)simcitydeluxe.game.main;
	         CityStartState pathState = ((GameMain)simcitydeluxe.game.main).state.cityStart;
	         ToolState toolState = ((GameMain)simcitydeluxe.game.main).state.settings;
	         boolean nav = true;
	         switch(cmd) {
	         case -96:
	            if (CityStartState.hasSavedGame()) {
	               this.handleCommand(-24);
	            } else {
	               this.handleCommand(-78);
	            }
	            break;
	         case -95:
	            if (CityStartState.hasSavedGame()) {
	               this.handleCommand(-25);
	            } else {
	               this.handleCommand(-79);
	            }
	            break;
	         case -82:
	            GameContext settings = gm.state;
	            settings.saveData.entries[0].reset();
	            ToolState cursor = settings.settings;
	            ((GameMain)simcitydeluxe.game.main).state.sound.setEnabled(true);
	            cursor.mode = 0;
	            cursor.hidden = false;
	            cursor.locked = false;
	            cursor.history.clear();
	            settings.shared = null;
	            settings.shared = new SharedHolder();
	            ViewState grid = settings.viewState;

	            int r;
	            for(r = 0; r < grid.zoneTypes.length; ++r) {
	               grid.zoneTypes[r] = 0;
	            }

	            settings.cityStart = null;
	            settings.cityStart = new CityStartState(settings.viewState);
	            PlacementTool tiles = settings.playState;

	            for(r = 0; r < 9; ++r) {
	               tiles.results[r] = 0;
	               tiles.won[r] = false;
	            }

	            tiles.selectedIndex = -1;
	            settings.cityStart.playState = settings.playState;
	            this.handleCommand(-73);
	            break;
	         case -81:
	         case -79:
	            boolean z81 = cmd == -81;
	            pathState.applyMode(true, z81);
	            break;
	         case -80:
	         case -78:
	            boolean z80 = cmd == -80;
	            pathState.applyMode(false, z80);
	            break;
	         case -76:
	            SaveData saveData = ((GameMain)simcitydeluxe.game.main).state.saveData;
	            saveData.write(0);
	            saveData.write(1);
	            ZonePanel taskX = this.view.finishedTask;
	            if (taskX != null) {
	               taskX.signal(1);
	            }
	            break;
	         case -72:
	            gm.saveSettings();
	            gm.release();
	            GameScene3.shutdown();
	            break;
	         case -71:
	            toolState.mode = 2;
	            break;
	         case -70:
	            toolState.mode = 1;
	            break;
	         case -69:
	            toolState.mode = 0;
	            break;
	         case -61:
	            ((GameMain)simcitydeluxe.game.main).state.sound.setEnabled(false);
	            break;
	         case -60:
	            ((GameMain)simcitydeluxe.game.main).state.sound.setEnabled(true);
	            break;
	         case 17:
	            if (toolState.isReady()) {
	               this.handleCommand(15);
	            } else {
	               this.handleCommand(-95);
	            }
	            break;
	         case 18:
	            if (toolState.isReady()) {
	               this.handleCommand(16);
	            } else {
	               this.handleCommand(21);
	            }
	            break;
	         case 19:
	            toolState.locked = true;
	            if (toolState.mode != 1) {
	               toolState.mode = 2;
	            }

	            this.handleCommand(21);
	            break;
	         case 20:
	            toolState.locked = true;
	            if (toolState.mode != 1) {
	               toolState.mode = 2;
	            }

	            this.handleCommand(-95);
	            break;
	         default:
	            nav = false;
	         }

	         handledMenu = nav;
	      }

	      return handledMenu;
	   }

	   public ZonePanel createAction(int actionCode) {
	      ZonePanel task = null;
	      switch(actionCode) {
	      case -45:
	         task = new ConfirmDialog(34, -82, -73, 14);
	         break;
	      case -42:
	      case -41:
	         task = new ScreenLayout();
	         break;
	      case -39:
	         task = new SettingsScreen(37, 14);
	         break;
	      case -25:
	         task = new ConfirmDialog(33, -79, -84, 12);
	         break;
	      case -24:
	         task = new ConfirmDialog(32, -78, -73, 12);
	         break;
	      case -23:
	         task = new ConfirmDialog(28, -72, -73, 10);
	         break;
	      case -22:
	         task = new BuildingScreen();
	         break;
	      case -21:
	         task = new CityMenuPanel();
	         break;
	      case -19:
	         task = new AboutScreen();
	         break;
	      case -16:
	         task = new GameScreen();
	         break;
	      case -15:
	         task = new CitySelectScreen();
	         break;
	      case -14:
	         task = new VersionInfoCommand();
	         break;
	      case -13:
	         task = new GameStartScreen();
	         break;
	      case -8:
	         task = new ChoiceScreen(19);
	         break;
	      case -7:
	         task = new ChoiceScreen(9);
	         break;
	      case -2:
	         task = new SplashWindow();
	         break;
	      case 15:
	         task = new ConfirmDialog(36, -95, 20, 16);
	         break;
	      case 16:
	         task = new ConfirmDialog(35, -96, 19, 18);
	         break;
	      case 21:
	         task = new NeighborhoodPanel();
	         break;
	      case 23:
	         task = new CityGridPanel();
	      }

	      if (task == null) {
	         task = this.createFallbackAction(actionCode);
	      }

	      return task;
	   }

	   private void performAction(ZonePanel task) {
	      ZonePanel head;
	      if ((head = this.game.list.head) != null && head.isReplaceable()) {
	         this.game.list.removeHead();
	      }

	      this.game.add(task);
	      this.view.show(task);
	   }

	   public final boolean setValue(int cmd) {
	      return this.handleCommand(cmd);
	   }

	   public final boolean send(int cmd) {
	      return this.handleCommand(cmd);
	   }

	   /** Shows the page made for {@code actionCode} over the current one. */
	   public final void open(int actionCode) {
	      this.performAction(this.createAction(actionCode));
	   }

	   private void clearSelection() {
		   TaskQueue queue = this.game;
		   queue.list.removeHead();
		   ZonePanel head = queue.list.head;
		   if (head != null) {
			   this.view.show(head);
		   }
	   }

	   private ZonePanel createFallbackAction(int actionCode) {
	      ZonePanel task = null;
	      if (actionCode == -30) {
	         task = new SettingsScreen(20, 11);
	      } else if (actionCode != -35 && actionCode != -36) {
	         if (actionCode == -32) {
	            task = new BuildingScreen();
	         } else if (actionCode == -27) {
	            ((GameMain)simcitydeluxe.game.main).state.links.urlContext.set(ValueTracker.encodeString("mnu"));
	            task = this.createFallbackAction(-32);
	         }
	      } else {
	         int nextCode = -37;
	         if (actionCode == -36) {
	            nextCode = -38;
	         }

	         task = new ConfirmDialog(24, nextCode, -73, 24);
	      }

	      return task;
	   }
	}
