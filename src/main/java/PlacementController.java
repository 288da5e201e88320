/**
 * Runs timed tasks of types 0 to 2, started either by a random roll in onTick or through start,
 * with type 4 meaning nothing is pending. startTask builds a Ticker and sets its length and its
 * target building or bounds. onFrame advances the task each frame and, once it completes, clears
 * it and, when the task was not active, arms a one-tick timer on the session clock. Random starts
 * wait for a cooldown that onPeriodEnd counts down, and player starts can be capped by
 * getStartLimit. start records which types have occurred and unlocks an achievement once all three
 * have.
 */
public final class PlacementController extends EmptyListener {
	/**
	 * One flag per task type 0 to 2, set by start.
	 */
	public boolean[] struckKinds;
	public Ticker task;
	private CountdownTimer timer;
	public byte lastType;
	private byte pendingType;
	/**
	 * Periods left before onTick may roll again; it starts at 8 outside scenarios.
	 */
	private int cooldown;
	/**
	 * Counts player starts only while getStartLimit returns a cap.
	 */
	public int startedCount;
	public boolean allDone;
	public boolean enabled;
	
	public PlacementController() {
		struckKinds = new boolean[3];
		timer = new CountdownTimer();
		lastType = 4;
		pendingType = 4;
		enabled = true;
		CityStartState cityStart = ((GameMain) simcitydeluxe.game.main).state.cityStart;
		if (cityStart.isScenario()) {
			cooldown = 0;
			enabled = false;
		} else {
			cooldown = 8;
		}
		for (int i = 0; i < struckKinds.length; i++) {
			struckKinds[i] = false;
		}
	}
	
	public final boolean isTaskRunning() {
		return task != null && !task.isComplete();
	}
	
	public final boolean isTaskBlocking() {
		// Blocking means a running task other than an active type-0 one; startTask refuses to
		// replace a task in the same condition.
		return isTaskRunning() && (task.kind != 0 || !task.active);
	}
	
	/**
	 * Returns 1 in a scenario whose selected index is 8, and -1, meaning no cap, otherwise.
	 */
	public static int getStartLimit() {
		PlacementTool tool = ((GameMain) simcitydeluxe.game.main).state.cityStart.playState;
		if (tool.hasScenario() && tool.target.selectedIndex == 8) {
			return 1;
		}
		return -1;
	}
	
	public final void onFrame(int delta) {
		Ticker current = task;
		if (current != null) {
			current.advance(delta);
			if (current.isComplete()) {
				CityStartState cityStart = ((GameMain) simcitydeluxe.game.main).state.cityStart;
				// In scenario 7, before its first goals are met, a finished inactive kind-2 task
				// requests mode 16 with track 5.
				if (cityStart.isScenario() && !current.active && current.kind == 2) {
					CityStatus scenario = ((GameMain) simcitydeluxe.game.main).state.playState.target;
					if (scenario.selectedIndex == 7 && !scenario.pastFirstGoals()) {
						cityStart.session.mode.pendingMode = 16;
						cityStart.session.mode.pendingTrack = 5;
					}
				}
				if (task != null) {
					if (!task.active) {
						CountdownTimer timer = this.timer;
						Game session = ((GameMain) simcitydeluxe.game.main).state.cityStart.session;
						if (session.clock != null) {
							// The timer is only armed when the session has a clock, and it fires
							// after one tick.
							session.clock.listeners.add(timer);
							timer.ticksLeft = 1;
						}
					}
					Ticker finished = task;
					if (finished.target != null) {
						finished.target = null;
					}
					task = null;
				}
			}
		}
	}
	
	public final void onTick() {
		CityStartState cityStart = ((GameMain) simcitydeluxe.game.main).state.cityStart;
		if (enabled && !cityStart.isTutorial() && !DemandTracker.getInstance().hasTip()
				&& cooldown <= 0 && !cityStart.isScenario()) {
			// A new type is drawn on each eligible tick and stays pending until a task starts from
			// it.
			pendingType = (byte) RandomUtil.randomShort((short) 0, (short) 2);
			int chance;
			if (!enabled) {
				chance = 0;
			} else {
				PlacementTool tool = ((GameMain) simcitydeluxe.game.main).state.cityStart.playState;
				if (tool.hasScenario() && tool.target.selectedIndex == 7) {
					chance = 0;
				} else if (pendingType == 0) {
					// The chance falls as signal 14 rises: value 0 gives 3, value 128 gives (100 -
					// 50) * 3 / 100 = 1, and value 255 gives 0; the other types always use 3.
					chance = (100 - CityModel.getInstance().map.signals.getValue((byte) 14) * 100 / 255) * 3 / 100;
				} else {
					chance = 3;
				}
			}
			if (WorldUtils.rollChance(chance)) {
				startTask(null, false);
			}
		}
	}
	
	public final void onPeriodEnd() {
		if (cooldown > 0) {
			cooldown--;
		}
	}
	
	/**
	 * type must be 0, 1 or 2, since it indexes struckKinds; the flag is set even when no task
	 * starts.
	 */
	public final void start(byte type, CityBuilding target, boolean byPlayer) {
		pendingType = type;
		startTask(target, byPlayer);
		struckKinds[type] = true;
		// Once allDone is true the check is skipped, so the achievement is unlocked at most once
		// per controller.
		if (!allDone) {
			allDone = true;
			for (int i = 0; i < 3; i++) {
				allDone &= struckKinds[i];
			}
			if (allDone) {
				SharedHolder.getInstance().achievements.unlock(10);
			}
		}
	}
	
	private void startTask(CityBuilding target, boolean byPlayer) {
		Ticker ticker = task;
		byte type = pendingType;
		// Type 4 means nothing is pending, so no task starts.
		boolean ready = type != 4;
		boolean start = ready;
		// Only an active kind-0 task may be replaced by a new one
		if (ready && ticker != null && (ticker.kind != 0 || !ticker.active)) {
			start = false;
		}
		
		// Pick a random free building when none was given
		boolean picked = false;
		if (start && pendingType == 0 && target == null) {
			picked = true;
			CityBuilding found = null;
			ObjectList buildings = CityManager.getInstance().allBuildings;
			int remaining = buildings.size;
			// Makes at most size draws, each from a range one shorter, and skips buildings being
			// removed or decaying; when none is found, no task starts.
			while (remaining > 0 && found == null) {
				remaining--;
				CityBuilding lbg2 = (CityBuilding) buildings.get(RandomUtil.randomInt(0, remaining));
				if (!lbg2.isBeingRemoved() && !lbg2.isDecaying()) {
					found = lbg2;
				}
			}
			target = found;
			if (found == null) {
				start = false;
			}
		}
		
		if (start) {
			int limit = getStartLimit();
			// Random starts are never capped; player starts stop once startedCount reaches the
			// limit.
			if (!byPlayer || limit == -1 || startedCount < limit) {
				// Create the task
				task = new Ticker(type, byPlayer);
				
				// Initialize the new task
				ticker = task;
				ticker.elapsed = 0;
				switch (ticker.kind) {
				case 0: {
					// Find completion chance
					int chance;
					// For a zoned building the chance is demand over density as a percentage, for
					// example demand 30 over density 60 gives 50, capped at 100 and 100 when
					// density is 0; otherwise it is signal 14 scaled from 0..255 to 0..100.
					if (target.isZoned()) {
						short x = target.x;
						short y = target.y;
						int capacity = ((GameMain) simcitydeluxe.game.main).state.cityStart.city.grid.getBuildingAt(target.x, target.y).getDensity();
						int demand = CityModel.getInstance().map.signals.getValueAt((byte) 14, x, y);
						if (capacity > 0) {
							int ratio = demand * 100 / capacity;
							chance = ratio < 100 ? ratio : 100;
						} else {
							chance = 100;
						}
					} else {
						chance = CityModel.getInstance().map.signals.getValue((byte) 14) * 100 / 255;
					}
					int clamped = 100 < chance ? 100 : chance;
					clamped = clamped < 0 ? 0 : clamped;
					chance = clamped;
					if (WorldUtils.rollChance(chance)) {
						target.stepCounter = 0;
						target.workTicks = 0;
						target.elapsedTicks = 0;
						// State 7 follows a successful roll and state 6 a failed one, with all
						// three counters reset in both cases.
						target.state = 7;
					} else {
						target.stepCounter = 0;
						target.workTicks = 0;
						target.elapsedTicks = 0;
						target.state = 6;
					}
					// An active type-0 task gets limit 0, otherwise 240 * 25 = 6000.
					ticker.limit = ticker.active ? 0 : 240 * 25;
					ticker.owner = target;
				}
				break;
				case 1: {
					ticker.limit = 400 * 25;
					boolean dir = WorldUtils.rollChance(50);
					boolean loop1 = WorldUtils.rollChance(50);
					int left, width;
					int top, height;
					
					// One axis gets a random mirrored span, the other a fixed direction
					if (dir) {
						left = RandomUtil.randomInt(105, 147);
						width = 105 + (147 - left);
						if (loop1) {
							top = 63;
							height = 105;
						} else {
							top = 105;
							height = 63;
						}
					} else {
						top = RandomUtil.randomInt(63, 105);
						height = 63 + (105 - top);
						if (loop1) {
							left = 105;
							width = 147;
						} else {
							left = 147;
							width = 105;
						}
					}
					
					ticker.target = new ScaledBounds(left, top, width, height, ticker.limit);
				}
				break;
				case 2: {
					ticker.limit = 160 * 25;
				}
				break;
				default:
					break;
				}
				
				// Limit
				if (!byPlayer) {
					// A random start waits 13 periods when no building was picked (6 doubled plus
					// 1) and 7 after a picked type-0 start.
					cooldown = 6;
					if (!picked) {
						cooldown <<= 1;
					}
					cooldown++;
				}
				
				// Resetting pendingType to 4 means a later start needs a fresh type.
				lastType = pendingType;
				pendingType = 4;
				((GameMain) simcitydeluxe.game.main).state.cityStart.session.tileMapper.pendingEvent = lastType;
				
				if (byPlayer && limit != -1) {
					startedCount++;
				}
			}
		}
	}
	
}
