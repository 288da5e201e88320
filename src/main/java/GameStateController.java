public final class GameStateController extends InputAdapter
{
	private ZonePanel activeTask;
	private ZonePanel loadingTask;
	public ZonePanel finishedTask;
	private ZonePanel queuedTask;
	private SpriteCache palette;

	/** Input handler registered while no task is in transition. */
	private ForwardingWidget view;
	/** The page node hosting the task views. */
	private SceneNode cityMap;
	/** The overlay shown while the page node is detached. */
	private PaletteWidget overlay;
	// Screen size recorded when the current task was loaded.
	private short savedX;
	private short savedY;

	public GameStateController()
	{
		GameMain parent;
		short[] size;

		this.view = new ForwardingWidget();
		this.view.handler = this;
		this.palette = new SpriteCache();

		parent = (GameMain)simcitydeluxe.game.main;
		size = BackendHolder.backend.screenSize;

		this.cityMap = new SceneNode();
		this.cityMap.setRect(size);
		this.cityMap.setParent(parent);

		this.overlay = new PaletteWidget();
		this.overlay.setRgb(StatsTracker.makeZeroVector());
		this.overlay.setRect(size);
		this.overlay.setParent(parent);
		this.overlay.refresh();
	}

	public final void queueTask(ZonePanel task)
	{
		short[] position;

		position = BackendHolder.backend.screenSize;

		// Re-initialize the page node and overlay if the resolution changed.
		if (this.cityMap.width != position[2] || this.cityMap.height != position[3])
		{
			this.cityMap.setParent(null);
			this.cityMap.setRect(position);

			this.overlay.setParent((GameMain)simcitydeluxe.game.main);
			this.overlay.setRect(position);
			this.overlay.refresh();
		}

		if (!this.isBusy())
			this.startTask(task, this.finishedTask);
		else
			this.queuedTask = task;
	}

	public final void onFrame(int eventId, int eventData)
	{
		ForwardingWidget animator;
		ActionBar bar;
		GameAccess ui;
		GameMain main;
		ZonePanel active;
		ZonePanel loading;
		ImageCache cache;
		ChannelState entry;
		ChannelState[] sprites;
		short[] screen;
		boolean wasDeferred;
		boolean sizeChanged;
		short defaultSize;
		CityStartState start;

		main = (GameMain)simcitydeluxe.game.main;
		ui = GameAccess.getInstance();

		// Phase 1: Unloading the previously shown task.
		if (this.activeTask != null)
		{
			active = this.activeTask;

			// Step 1: Start the exit.
			if (active.counter == 5)
			{
				active.onExit();
				active.counter = 6;
			}

			// Step 2: Show the system UI once the exit has finished.
			if (active.counter == 6 && active.exitFinished())
			{
				ui.setVisible(true);
				active.counter = 2;
			}
			else if (active.counter == 2 && active.canHandle(1))
			{
				// Step 3: Detach and release the task.
				if (active.animator != null)
					active.animator.setParent(null);

				active.release();
				active.counter = 0;
				active.animator = null;
				this.activeTask = null;
				active = null;
			}

			// Step 4: Switch to the queued task if any.
			if (active == null)
			{
				if (this.queuedTask != null)
				{
					this.loadingTask = this.queuedTask;
					this.queuedTask = null;
				}
			}
		}

		// Phase 2: Loading the next task and showing it.
		if (this.loadingTask != null)
		{
			if (this.activeTask == null)
			{
				loading = this.loadingTask;

				// Step 1: Load the sprites the task needs.
				if (loading.counter == 0)
				{
					ImageCache.getInstance().language = ShortTable.getCurrent().language;

					cache = ImageCache.getInstance();
					wasDeferred = cache.immediate;
					cache.immediate = true;

					// Free cached sprites if the default size changed.
					sizeChanged = false;
					defaultSize = ShortTable.getCurrent().language;
					if (this.palette.language != defaultSize)
					{
						sizeChanged = true;
						this.palette.language = defaultSize;
					}

					if (sizeChanged)
					{
						this.palette.clearAll();
						SpriteCache.releaseAll(this.palette.sprites, 8);
					}

					sprites = this.palette.sprites;
					if (sprites[0] == null)
					{
						sprites[0] = ImageCache.getEntry(-2144894915);
						sprites[1] = ImageCache.getEntry(-2144108471);
					}

					if (loading.index == 38)
					{
						this.palette.clearAll();

						((GameMain)simcitydeluxe.game.main).state.actionBar.setMode(1);
					}
					else
					{
						sprites = this.palette.spareSprites;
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

					loading.onKey(0);

					if (loading.index == 25)
						((GameMain)simcitydeluxe.game.main).state.sound.clear();

					loading.init();

					loading.counter = 1;

					cache.immediate = wasDeferred;

					// Store last-seen display width/height measurements.
					screen = BackendHolder.backend.screenSize;
					this.savedX = screen[2];
					this.savedY = screen[3];
				}

				// Proceed once all resources are ready.
				if (loading.counter == 1 && loading.isReady())
					loading.counter = 2;

				if (loading.counter == 2 && loading.canHandle(0))
				{
					loading.counter = 3;
				}
				else if (loading.counter == 3)
				{
					// Step 2: Create and bind the task's view.
					if (loading.animator == null)
					{
						main.setRect(BackendHolder.backend.screenSize);

						loading.animator = new ForwardingWidget();
						animator = loading.animator;
						animator.handler = loading;
						animator.setBounds(main.x, main.y, main.width, main.height);

						loading.bind();

						// Configure the action bar appropriately.
						bar = ((GameMain)simcitydeluxe.game.main).state.actionBar;

						if (bar.modeChanged)
						{
							bar.bindSlot(ImageCache.getEntry(98307), 5, 2, 0);

							if (bar.currentMode == 0)
							{
								bar.bindSlot(ImageCache.getEntry(65538), 46, 3, 2);
							}
							else if (bar.currentMode == 1)
							{
								bar.bindSlot(ImageCache.getEntry(1277991), 23, 5, 2);
							}

							bar.modeChanged = false;
						}
					}

					SceneNode g = this.cityMap;
					if (loading.animator != null)
						loading.animator.setParent(g);

					// Swap the overlay for the page node if the screen size is unchanged.
					if (this.cityMap.width == this.savedX && this.cityMap.height == this.savedY)
					{
						this.cityMap.setParent((GameMain)simcitydeluxe.game.main);
						this.overlay.setParent(null);
					}

					loading.clearButtons();

					ui.setVisible(false);

					loading.counter = 4;

					loading.onEnter();
				}
				else if (loading.counter == 4 && loading.canClose())
				{
					// Step 3: The task is now shown.
					main.overlayCount = 0;

					this.finishedTask = loading;
					this.loadingTask = null;
					loading.counter = 5;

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

						loading.tick();
					}
				}
			}
		}

		if (!this.isBusy())
			this.view.leaveTimeline();
	}

	public final void show(ZonePanel task)
	{
		this.queueTask(task);
	}

	/**
	 * Determines whether the system is in the midst of transitioning between tasks.
	 */
	private boolean isBusy()
	{
		return (this.finishedTask == null && (this.loadingTask != null || this.activeTask != null));
	}

	/**
	 * Starts loading the new task and unloading the previous one.
	 */
	private void startTask(ZonePanel newTask, ZonePanel previousTask)
	{
		((GameMain)simcitydeluxe.game.main).release();

		this.loadingTask = newTask;
		this.activeTask = previousTask;
		this.finishedTask = null;

		simcitydeluxe.game.main.timeline.addChild(this.view);

		GameMain a = (GameMain)simcitydeluxe.game.main;

		a.mapKey(13, 0);
		a.mapKey(14, 0);

		if (previousTask != null)
		{
			ZonePanel loading = previousTask;

			ListenerBase d1;
			if (loading.index == 2 || loading.index == 4)
			{
				d1 = loading.animator;
				if (d1 != null)
					d1.leaveTimeline();
			}

			// Make sure both soft keys aren't pressed.
			loading.leftPanel.setSelected(false);
			loading.rightPanel.setSelected(false);

			loading.onKey(1);
		}
	}
}
