/**
 * Moves tasks through stages. A loading task goes 0 (unloaded), 1 (init), 2 (ready), 3 (bind), 4
 * (entering), 5 (shown). A closing task goes 5, 6 (exiting), 2, then 0 once released.
 */
public final class GameStateController extends InputAdapter
{
	private ZonePanel closingTask;
	private ZonePanel loadingTask;
	public ZonePanel shownTask;
	private ZonePanel queuedTask;
	private SpriteCache spriteCache;

	/** Frame tick on the timeline while a task is in transition. */
	private ForwardingWidget ticker;
	/** The page node hosting the task views. */
	private SceneNode pageNode;
	/** The overlay shown while the page node is detached. */
	private PaletteWidget overlay;
	// Screen size recorded when the current task was loaded.
	private short savedWidth;
	private short savedHeight;

	public GameStateController()
	{
		GameMain parent;
		short[] size;

		this.ticker = new ForwardingWidget();
		this.ticker.handler = this;
		this.spriteCache = new SpriteCache();

		parent = (GameMain)simcitydeluxe.game.main;
		size = BackendHolder.backend.screenSize;

		this.pageNode = new SceneNode();
		this.pageNode.setRect(size);
		this.pageNode.setParent(parent);

		this.overlay = new PaletteWidget();
		this.overlay.setRgb(StatsTracker.makeZeroVector());
		this.overlay.setRect(size);
		this.overlay.setParent(parent);
		this.overlay.refresh();
	}

	public final void show(ZonePanel task)
	{
		short[] screen;

		screen = BackendHolder.backend.screenSize;

		// Re-initialize the page node and overlay if the resolution changed.
		if (this.pageNode.width != screen[2] || this.pageNode.height != screen[3])
		{
			this.pageNode.setParent(null);
			this.pageNode.setRect(screen);

			this.overlay.setParent(simcitydeluxe.game.main);
			this.overlay.setRect(screen);
			this.overlay.refresh();
		}

		// During a transition only one task waits; a newer show call replaces the queued one.
		if (!this.isBusy())
			this.startTask(task, this.shownTask);
		else
			this.queuedTask = task;
	}

	public final void onFrame(int eventId, int eventData)
	{
		ForwardingWidget animator;
		ActionBar bar;
		GameAccess busyIndicator;
		GameMain main;
		ZonePanel active;
		ZonePanel loading;
		ImageCache cache;
		ChannelState entry;
		ChannelState[] sprites;
		short[] screen;
		boolean wasImmediate;
		boolean languageChanged;
		short language;
		CityStartState start;

		main = (GameMain)simcitydeluxe.game.main;
		busyIndicator = GameAccess.getInstance();

		// Unloading the previously shown task.
		if (this.closingTask != null)
		{
			active = this.closingTask;

			// Start the exit.
			if (active.stage == 5)
			{
				active.onExit();
				active.stage = 6;
			}

			// Show the system UI once the exit has finished.
			if (active.stage == 6 && active.exitFinished())
			{
				busyIndicator.setVisible(true);
				active.stage = 2;
			}
			else if (active.stage == 2 && active.canHandle(1))
			{
				// Detach and release the task.
				if (active.host != null)
					active.host.setParent(null);

				active.release();
				active.stage = 0;
				active.host = null;
				this.closingTask = null;
				active = null;
			}

			// Switch to the queued task if any.
			if (active == null)
			{
				if (this.queuedTask != null)
				{
					this.loadingTask = this.queuedTask;
					this.queuedTask = null;
				}
			}
		}

		// Loading the next task and showing it.
		if (this.loadingTask != null)
		{
			if (this.closingTask == null)
			{
				loading = this.loadingTask;

				// Load the sprites the task needs.
				if (loading.stage == 0)
				{
					ImageCache.getInstance().language = ShortTable.getCurrent().language;

					cache = ImageCache.getInstance();
					wasImmediate = cache.immediate;
					// Loading is forced immediate while the task initializes. The previous mode is
					// restored once the task reaches stage 1.
					cache.immediate = true;

					// Free cached sprites if the language changed.
					languageChanged = false;
					language = ShortTable.getCurrent().language;
					if (this.spriteCache.language != language)
					{
						languageChanged = true;
						this.spriteCache.language = language;
					}

					if (languageChanged)
					{
						this.spriteCache.clearAll();
						SpriteCache.releaseAll(this.spriteCache.sprites, 8);
					}

					sprites = this.spriteCache.sprites;
					if (sprites[0] == null)
					{
						sprites[0] = ImageCache.getEntry(-2144894915);
						sprites[1] = ImageCache.getEntry(-2144108471);
					}

					// Task 38 switches the action bar to mode 1. Other tasks load the spare
					// sprites once and use mode 0.
					if (loading.index == 38)
					{
						this.spriteCache.clearAll();

						((GameMain)simcitydeluxe.game.main).state.actionBar.setMode(1);
					}
					else
					{
						sprites = this.spriteCache.spareSprites;
						if (sprites[0] == null)
						{
							sprites[0] = ImageCache.getEntry(65538);
							sprites[1] = ImageCache.getEntry(-2144829378);
							sprites[2] = ImageCache.getEntry(32769);
							entry = ImageCache.getEntry(163845);
							((GameMain)simcitydeluxe.game.main).state.sound.banks.secondary = entry;
							sprites[3] = entry;
							((GameMain)simcitydeluxe.game.main).state.actionBar.setMode(0);
						}
					}

					loading.signal(0);

					if (loading.index == 25)
						((GameMain)simcitydeluxe.game.main).state.sound.clear();

					loading.init();

					loading.stage = 1;

					cache.immediate = wasImmediate;

					// Store last-seen display width/height measurements.
					screen = BackendHolder.backend.screenSize;
					// These are compared with the page node size in stage 3. If the screen changed
					// meanwhile, the overlay stays in place.
					this.savedWidth = screen[2];
					this.savedHeight = screen[3];
				}

				// Proceed once all resources are ready.
				if (loading.stage == 1 && loading.isReady())
					loading.stage = 2;

				// The stages form an else-if chain, so stage 2 to 3 and stage 3 to 4 happen on
				// separate frames.
				if (loading.stage == 2 && loading.canHandle(0))
				{
					loading.stage = 3;
				}
				else if (loading.stage == 3)
				{
					// Create and bind the task's view.
					if (loading.host == null)
					{
						main.setRect(BackendHolder.backend.screenSize);

						loading.host = new ForwardingWidget();
						animator = loading.host;
						animator.handler = loading;
						animator.setBounds(main.x, main.y, main.width, main.height);

						loading.bind();

						// Configure the action bar appropriately.
						bar = ((GameMain)simcitydeluxe.game.main).state.actionBar;

						// Slots are reloaded only after a mode change, then the flag is cleared.
						if (bar.modeChanged)
						{
							bar.loadSlots(ImageCache.getEntry(98307), 5, 2, 0);

							if (bar.currentMode == 0)
							{
								bar.loadSlots(ImageCache.getEntry(65538), 46, 3, 2);
							}
							else if (bar.currentMode == 1)
							{
								bar.loadSlots(ImageCache.getEntry(1277991), 23, 5, 2);
							}

							bar.modeChanged = false;
						}
					}

					if (loading.host != null)
						loading.host.setParent(this.pageNode);

					// Swap the overlay for the page node if the screen size is unchanged.
					if (this.pageNode.width == this.savedWidth && this.pageNode.height == this.savedHeight)
					{
						this.pageNode.setParent(simcitydeluxe.game.main);
						this.overlay.setParent(null);
					}

					loading.refreshButtons();

					busyIndicator.setVisible(false);

					loading.stage = 4;

					loading.onEnter();
				}
				else if (loading.stage == 4 && loading.enterFinished())
				{
					// The task is now shown.
					main.overlayCount = 0;

					this.shownTask = loading;
					this.loadingTask = null;
					loading.stage = 5;

					// Start the queued task if any.
					if (this.queuedTask != null)
					{
						this.startTask(this.queuedTask, loading);
						this.queuedTask = null;
					}
					else
					{
						start = CityStartState.getInstance();

						if (loading.hasFlag(4))
							start.setLevel(1);
						else if (loading.hasFlag(1))
							start.setLevel(3);
						else
							start.setLevel(2);

						loading.takeFocus();
					}
				}
			}
		}

		// startTask adds the ticker back to the timeline, so frames run only while a transition is
		// pending.
		if (!this.isBusy())
			this.ticker.leaveTimeline();
	}

	/**
	 * Determines whether the system is in the midst of transitioning between tasks.
	 */
	private boolean isBusy()
	{
		// A shown task means not busy, so show() starts a new transition immediately.
		return (this.shownTask == null && (this.loadingTask != null || this.closingTask != null));
	}

	/**
	 * Starts loading the new task and unloading the previous one.
	 */
	private void startTask(ZonePanel newTask, ZonePanel previousTask)
	{
		((GameMain)simcitydeluxe.game.main).release();

		this.loadingTask = newTask;
		this.closingTask = previousTask;
		// Clearing shownTask keeps isBusy true until the new task reaches stage 5.
		this.shownTask = null;

		simcitydeluxe.game.main.timeline.addChild(this.ticker);

		GameScene3 main = simcitydeluxe.game.main;

		main.mapKey(13, 0);
		main.mapKey(14, 0);

		if (previousTask != null)
		{
			ListenerBase animator;
			// For tasks 2 and 4 the host leaves the timeline before the exit starts.
			if (previousTask.index == 2 || previousTask.index == 4)
			{
				animator = previousTask.host;
				if (animator != null)
					animator.leaveTimeline();
			}

			// Make sure both soft keys aren't pressed.
			previousTask.leftPanel.setSelected(false);
			previousTask.rightPanel.setSelected(false);

			previousTask.signal(1);
		}
	}
}
