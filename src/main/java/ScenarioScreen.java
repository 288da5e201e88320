/**
 * A yes/no prompt whose texts and button commands depend on a variant from 0 to 3. start fills the
 * ListScreen built by createPopup with a question string and a body string from one string
 * resource. It also sets the commands of buttons 177 and 178. Key 6 then answers through the owner
 * or leaves the screen.
 */
public final class ScenarioScreen extends ScreenState {
	private int variant;

	public ScenarioScreen(ScreenBase pane, int variant) {
		super(pane);
		this.variant = variant;
	}

	@Override
	public final void start() {
		super.start();
		int textId = 0;
		int questionId = 0;
		int yesCommand = 0;
		int noCommand = 0;
		// Variants 1 and 2 share texts 643 and 644 and differ only in the no command. Any other
		// variant leaves all ids and commands at 0.
		switch (variant) {
			case 0:
				questionId = 645;
				textId = 646;
				yesCommand = 3;
				noCommand = 6;
				break;
			case 1:
				questionId = 643;
				textId = 644;
				yesCommand = 4;
				noCommand = -84;
				break;
			case 2:
				questionId = 643;
				textId = 644;
				yesCommand = 4;
				noCommand = 5;
				break;
			case 3:
				questionId = 647;
				textId = 648;
				yesCommand = 5;
				noCommand = -84;
				break;
			default:
		}

		ListScreen view = (ListScreen) this.popup;
		// This resource entry is released once both strings have been read, and the strings are
		// used after the release.
		ChannelState strings = ImageCache.getEntry(-2144763841);
	
		ObjectGraphReader entry = view.handle.source;
		ToggleWidget yesButton = (ToggleWidget) entry
				.getObjectAt(177);
		yesButton.command = (short) yesCommand;

		ToggleWidget noButton = (ToggleWidget) entry
				.getObjectAt(178);
		noButton.command = (short) noCommand;

		ShortString question = (ShortString) strings.source
				.getObjectAt(questionId);
		view.panel.setText(question);
		
		ByteStream.layoutItems(view.list, 0, 0);
		
		ShortString text = (ShortString) strings.source.getObjectAt(textId);
		ImageCache.release(strings);
		// Bounds are refreshed before and after the body text is laid out, so getExtent sees the
		// new text. Past 85, the text box container is resized to height 68 and keeps its width.
		view.updateBounds();

		ScaledBounds.layoutSingle(view.textBox, text);
		
		view.updateBounds();
		if (view.textBox.getExtent() > 85) {
			
			SceneNode container = view.textBox.container;
			container.setSize(container.width, (short) 68);
			
		}

	}

	@Override
	public final boolean keyPressed(int action) {
		boolean handled = false;
		if (isActive() && isReady()) {
			switch (action) {
				case 0x6:
					CityStartState cityStart = ((GameMain) simcitydeluxe.game.main).state.cityStart;
					// For key 6, a scenario whose target state is 1 sends command 3, variant 3
					// sends command 5, and otherwise the screen leaves only if the current mode
					// allows deactivation; if it does not, the key stays unhandled.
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
		// The update is always reported as handled, whatever super returns.
		super.update(delta, dt);
		return true;
	}

	@Override
	public final void onEnter() {
		super.onEnter();
		// pendingEvent is set to 5 on both entry and exit.
		owner.pendingEvent = 5;
	}

	@Override
	public final void onExit() {
		super.onExit();
		owner.pendingEvent = 5;
	}

	@Override
	public final void createPopup() {
		// Event 4 goes to the owner before the popup is created.
		owner.onEvent((byte) 4);
		popup = new ListScreen();
	}
}
