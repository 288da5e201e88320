/**
 * Dispatches integer command codes in three tiers and manages a stack of pages: the first tier
 * pauses or closes pages and defers work through CityStartState, the second does page navigation
 * (closing, building the startup menu, clearing the stack, launching a URL or opening whatever
 * page createPage builds), and the third changes game state (starting or resetting a city, saving,
 * tool modes, sound, quitting). Many branches call handleCommand again with another code, so one
 * command can chain into a dialog or page. createPage maps codes to new panel objects and tries
 * createFallbackPage when its own switch has no match. openPage and closePage keep the head of
 * pageStack and the page shown through pages in step, so the list head is always the top page.
 */
public class CommandHandler {	
	   /**
	    * Its list head is treated as the visible page, and every push or pop below is followed by
	    * a show of the new head.
	    */
	   public TaskQueue pageStack;
	   /**
	    * Receives every page to display; its shownTask is the page that the save command signals.
	    */
	   public GameStateController pages;

	   /**
	    * Returns false only when no tier recognizes cmd, that is when the first two tiers miss,
	    * createPage yields null and the third switch hits its default.
	    */
	   public boolean handleCommand(int cmd) {
	      boolean handled = true;
	      // Read once at entry, so branches that run later in the same call keep using this object
	      // even after -82 builds a new CityStartState.
	      CityStartState cityStart = ((GameMain)simcitydeluxe.game.main).state.cityStart;
	      if (cmd == -77) {
	         ZonePanel task = this.pageStack.list.head;
	         if (task != null) {
	            task.onPause();
	         }
	      } else if (cmd == -88) {
	         ZonePanel task = this.pageStack.list.head;
	         // Nothing happens when the stack is empty or its top page has index 25.
	         if (task != null && task.index != 25) {
	            if (task != null) {
	               task.onPause();
	            }

	            // At stage 5 the overlay page opens at once; at any other stage only the
	            // pendingCommand flag is set. -89 mirrors this by closing the page at stage 5 and
	            // otherwise clearing the flag.
	            if (cityStart.stage == 5) {
	               this.openPage(this.createPage(-42));
	            } else {
	               cityStart.pendingCommand = true;
	            }
	         }
	      } else if (cmd == -89) {
	         if (cityStart.stage == 5) {
	            this.closePage();
	         } else {
	            cityStart.pendingCommand = false;
	         }
	      } else {
	         handled = false;
	      }

	      // Starts out true so the second tier is skipped when the first tier already handled cmd.
	      boolean handledMenu = handled;
	      if (!handled) {
	         handledMenu = true;
	         switch(cmd) {
	         case -87:
	        	 this.closePage();
	        	 break;
	         case -86:
	            // The trailing 0 ends the loop, and it is never turned into a page; the codes are
	            // added in this order and the final show uses whatever ends up at the list head.
	            int[] menu = new int[]{-15, -14, -2, -13, -7, 0};

	            for(int i = 0; menu[i] != 0; ++i) {
	               ZonePanel task = this.createPage(menu[i]);
	               if (task != null) {
	                  ShortTable locale = ShortTable.getCurrent();
	                  // The page with index 9 is kept only when chosenLanguage is 2 and the
	                  // resolved locale is also 2; for example chosenLanguage 2 with a resolved id
	                  // of 5, or chosenLanguage 1, skips it.
	                  if (task.index == 9) {
	                     short language;
	                     if ((language = locale.chosenLanguage) == 2) {
	                        language = LocaleResolver.getLocaleId();
	                     }

	                     if (language != 2 || locale.chosenLanguage != 2) {
	                        continue;
	                     }
	                  }

	                  this.pageStack.add(task);
	               }
	            }

	            // An extra ScreenLayout page (-41) goes onto the stack when the main object is not
	            // active.
	            if (!simcitydeluxe.game.main.active) {
	               this.pageStack.add(this.createPage(-41));
	            }

	            this.pages.show(this.pageStack.list.head);
	            break;
	         case -85:
	            // Clearing the whole stack first makes the new page the only entry.
	            this.pageStack.popAll();
	            this.openPage(this.createPage(-16));
	            break;
	         case -84:
	            this.pageStack.popAll();
	            this.openPage(this.createPage(-15));
	            break;
	         case -83:
	            ZonePanel head = this.pageStack.list.head;
	            if (head != null) {
	               this.pages.show(head);
	            }
	            break;
	         case -73:
	            this.closePage();
	            break;
	         case -59:
	            this.pageStack.popAll();
	            break;
	         case -39:
	            // Requires a non-empty stack, because head.index is read without a null check; a
	            // page with index 24 on top is dropped so the settings page takes its place.
	            if (this.pageStack.list.head.index == 24) {
	               this.pageStack.list.removeHead();
	            }

	            this.openPage(this.createPage(cmd));
	            break;
	         case -38:
	         case -37:
	            // -37 uses the primary URL and -38 overwrites the copy with the secondary one.
	            InputState inputState = ((GameMain)simcitydeluxe.game.main).state.links;
	            ShortString url = new ShortString(inputState.primaryUrl);
	            if (cmd == -38) {
	               url.set(inputState.secondaryUrl);
	            }

	            // A zero first character counts as no URL.
	            boolean empty = url.chars[0] == 0;
	            boolean opened = false;
	            if (!empty) {
	               String urlString = ValueTracker.decodeString(url);
	               boolean canLaunch = false;
	               simcitydeluxe instance = simcitydeluxe.instance;
	               // Launching is allowed only when the app property decodes to exactly "1"; a
	               // null or any other value leaves canLaunch false.
	               String enabledFlag = ValueTracker.decodeString(GameScene3.readAppProperty(ValueTracker.encodeString("Browser-Launch-Enabled")));
	               if (enabledFlag != null && enabledFlag.equals("1")) {
	                  canLaunch = true;
	               }

	               if (canLaunch) {
	                  try {
	                     // The exit flags are set before exitGame so that the exit path sees them;
	                     // opened becomes true only if exitGame returns without throwing.
	                     instance.openUrlOnExit = true;
	                     instance.exitUrl = urlString;
	                     instance.exitGame();
	                     opened = true;
	                  } catch (Throwable ignored) {
	                  }
	               }
	            }

	            // An empty URL, a disabled launch or a thrown exception all end at the settings
	            // page (-39) instead.
	            if (!opened) {
	               this.handleCommand(-39);
	            }
	            break;
	         default:
	            // Any code that createPage maps to a page is opened on top; a null result passes
	            // cmd on to the third tier.
	            ZonePanel task = this.createPage(cmd);
	            if (task != null) {
	               this.openPage(task);
	            } else {
	               handledMenu = false;
	            }
	         }
	      }

	      if (!handledMenu) {
	         GameMain gm = (GameMain)simcitydeluxe.game.main;
	         ToolState toolState = ((GameMain)simcitydeluxe.game.main).state.settings;
	         boolean nav = true;
	         switch(cmd) {
	         case -96:
	            // With a save present, -96 and -95 show the confirmation dialogs -24 and -25,
	            // which are built with -78 and -79 as their first codes; with no save they
	            // dispatch -78 or -79 directly.
	            if (CityStartState.hasAnySave()) {
	               this.handleCommand(-24);
	            } else {
	               this.handleCommand(-78);
	            }
	            break;
	         case -95:
	            if (CityStartState.hasAnySave()) {
	               this.handleCommand(-25);
	            } else {
	               this.handleCommand(-79);
	            }
	            break;
	         case -82:
	            GameContext context = gm.state;
	            // Resets the game: clears save entry 0, turns sound on, resets the tool state,
	            // replaces the shared holder and the CityStartState, zeroes zone types and the
	            // nine play results, then closes the top page through -73.
	            context.saveData.entries[0].resetBlocks();
	            ((GameMain)simcitydeluxe.game.main).state.sound.setEnabled(true);
	            toolState.mode = 0;
	            toolState.hidden = false;
	            toolState.locked = false;
	            toolState.history.clear();
	            context.shared = null;
	            context.shared = new SharedHolder();
	            ViewState viewState = context.viewState;

	            int r;
	            for(r = 0; r < viewState.zoneTypes.length; ++r) {
	               viewState.zoneTypes[r] = 0;
	            }

	            context.cityStart = null;
	            // Built after zoneTypes has been zeroed, from the same ViewState; playState is
	            // linked afterwards because the constructor only receives the view state.
	            context.cityStart = new CityStartState(context.viewState);
	            PlacementTool playState = context.playState;

	            for(r = 0; r < 9; ++r) {
	               playState.results[r] = 0;
	               playState.won[r] = false;
	            }

	            playState.selectedIndex = -1;
	            context.cityStart.playState = context.playState;
	            this.handleCommand(-73);
	            break;
	         case -81:
	         case -79:
	            // -81 and -79 pass true as the first argument and -80 and -78 pass false; the
	            // second argument is true only for -81 and -80.
	            cityStart.start(true, cmd == -81);
	            break;
	         case -80:
	         case -78:
	            cityStart.start(false, cmd == -80);
	            break;
	         case -76:
	            SaveData saveData = ((GameMain)simcitydeluxe.game.main).state.saveData;
	            // Writes slots 0 and 1, then signals the visible page with 1, if a page is shown.
	            saveData.write(0);
	            saveData.write(1);
	            ZonePanel shown = this.pages.shownTask;
	            if (shown != null) {
	               shown.signal(1);
	            }
	            break;
	         case -72:
	            // Settings are saved before release and shutdown so they are stored before the
	            // game stops.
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
	            // When the tool is ready, 17 and 18 open the confirmation dialogs 15 and 16;
	            // otherwise 17 dispatches -95 and 18 opens page 21.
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
	            // 19 and 20 lock the tool and set mode 2 unless it is already 1, then go on to
	            // page 21 or to -95.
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

	         // False only when the third switch falls to its default.
	         handledMenu = nav;
	      }

	      return handledMenu;
	   }

	   /**
	    * Builds a new panel on every call; the codes -42 and -41 both give a ScreenLayout, and
	    * codes that neither this switch nor createFallbackPage map return null.
	    */
	   public ZonePanel createPage(int actionCode) {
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
	         task = this.createFallbackPage(actionCode);
	      }

	      return task;
	   }

	   private void openPage(ZonePanel task) {
	      ZonePanel head;
	      // A replaceable top page is removed before the push, so replaceable pages never pile up
	      // under each other.
	      if ((head = this.pageStack.list.head) != null && head.isReplaceable()) {
	         this.pageStack.list.removeHead();
	      }

	      this.pageStack.add(task);
	      this.pages.show(task);
	   }

	   /** Shows the page made for {@code actionCode} over the current one. */
	   public final void open(int actionCode) {
	      this.openPage(this.createPage(actionCode));
	   }

	   private void closePage() {
		   TaskQueue queue = this.pageStack;
		   // After the pop the new head is shown; if the stack is now empty, nothing new is shown.
		   queue.list.removeHead();
		   ZonePanel head = queue.list.head;
		   if (head != null) {
			   this.pages.show(head);
		   }
	   }

	   private ZonePanel createFallbackPage(int actionCode) {
	      ZonePanel task = null;
	      // -30 builds a SettingsScreen with other arguments than -39; -35 and -36 build a dialog
	      // whose first code is -37 or -38, the two URL commands.
	      if (actionCode == -30) {
	         task = new SettingsScreen(20, 11);
	      } else if (actionCode != -35 && actionCode != -36) {
	         if (actionCode == -32) {
	            task = new BuildingScreen();
	         } else if (actionCode == -27) {
	            ((GameMain)simcitydeluxe.game.main).state.links.urlContext.set(ValueTracker.encodeString("mnu"));
	            task = this.createFallbackPage(-32);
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
