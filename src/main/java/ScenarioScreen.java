public final class ScenarioScreen extends ScreenState {
	private int variant;

	public ScenarioScreen(ScreenBase pane, int variant) {
		super(pane);
		this.variant = variant;
	}

	@Override
	public final void start() {
		super.start();
		int goalId = 0;
		int desc = 0;
		int minScore = 0;
		int maxScore = 0;
		switch (variant) {
			case 0:
				desc = 645;
				goalId = 646;
				minScore = 3;
				maxScore = 6;
				break;
			case 1:
				desc = 643;
				goalId = 644;
				minScore = 4;
				maxScore = -84;
				break;
			case 2:
				desc = 643;
				goalId = 644;
				minScore = 4;
				maxScore = 5;
				break;
			case 3:
				desc = 647;
				goalId = 648;
				minScore = 5;
				maxScore = -84;
				break;
			default:
		}

		ListScreen view = (ListScreen) this.actor;
		ChannelState backContext = ImageCache.getEntry(-2144763841);
	
		ObjectGraphReader entry = view.handle.source;
		ToggleWidget lowerBounds = (ToggleWidget) entry
				.getObjectAt(177);
		lowerBounds.delay = (short) minScore;

		ToggleWidget upperBounds = (ToggleWidget) entry
				.getObjectAt(178);
		upperBounds.delay = (short) maxScore;

		ShortString singlePlayerGoal = (ShortString) backContext.source
				.getObjectAt(desc);
		view.scroller.setText(singlePlayerGoal);
		
		CarouselMenu panel = view.list;
		ByteStream.layoutItems(panel, 0, 0);
		
		ShortString multiplayerGoal = (ShortString) backContext.source.getObjectAt(goalId);
		ImageCache.release(backContext);
		view.alignWidgets();

		ItemListWidget panel2 = view.header;
		ScaledBounds.layoutSingle(panel2, multiplayerGoal);
		
		view.alignWidgets();
		if (view.header.getExtent() > 85) {
			
			SceneNode container = view.header.container;
			container.setSize(container.width, (short) 68);
			
		}

	}

	@Override
	public final boolean canAct(int action) {
		boolean handled = false;
		if (isActive() && isReady()) {
			switch (action) {
				case 0x6:
					CityStartState cityStart = ((GameMain) simcitydeluxe.game.main).state.cityStart;
					if (cityStart.isScenario() && cityStart.playState.target.state == 1) {

						owner.onCommand(3);
						handled = true;
					} else if (variant == 3) {
						owner.onCommand(5);
						handled = true;
					} else {
						Game session = cityStart.session;
						if (session.mode.currentMode.canDeactivate()) {
							transition(false, 1);
							handled = true;
						}
					}
			}
		}
		return handled;
	}

	@Override
	public final boolean update(int delta, int dt) {
		super.update(delta, dt);
		return true;
	}

	@Override
	public final void onEnter() {
		super.onEnter();
		owner.pendingEvent = 5;
	}

	@Override
	public final void onExit() {
		super.onExit();
		owner.pendingEvent = 5;
	}

	@Override
	public final void onStart() {
		owner.setMode((byte) 4);
		actor = new ListScreen();
	}
}
