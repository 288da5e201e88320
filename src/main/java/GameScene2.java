/**
 * Holds an opening and a closing animation for a primary backdrop and an optional secondary one.
 * The owner must be set and loadLayers called before build, which attaches each layer to its
 * backdrop at the layer's track and wraps it in a ChildGroup. playOpening or playClosing then add
 * group 0 or group 1 to the main timeline and unpause it, and the matching finished check reads
 * the primary group's total. release stops and detaches the groups and hands the owner back to the
 * image cache.
 */
public final class GameScene2 {
	public ChannelState owner;
	public SceneNode backdrop;
	private PixelBuffer2[] primaryLayers = null;
	public ChildGroup[] primaryViews = null;
	public SceneNode secondaryBackdrop;
	private PixelBuffer2[] secondaryLayers = null;
	private ChildGroup[] secondaryViews = null;

	/**
	 * The kind byte is not used. Each array gets two slots: index 0 for the opening and index 1
	 * for the closing.
	 */
	private GameScene2(byte kind) {
		primaryLayers = new PixelBuffer2[2];
		primaryViews = new ChildGroup[2];
		secondaryLayers = new PixelBuffer2[2];
		secondaryViews = new ChildGroup[2];
	}

	public final void loadLayers() {
		// Objects 0 and 1 of the owner's source feed the primary backdrop and objects 2 and 3 feed
		// the secondary one; build reads these slots.
		primaryLayers[0] = (PixelBuffer2) owner.source.getObjectAt(0);
		primaryLayers[1] = (PixelBuffer2) owner.source.getObjectAt(1);
		secondaryLayers[0] = (PixelBuffer2) owner.source.getObjectAt(2);
		secondaryLayers[1] = (PixelBuffer2) owner.source.getObjectAt(3);
	}

	public final void release() {
		// The secondary check is taken once, from slot 1, and applied to both slots. Closing
		// groups are reset to total 0 and ticked before they are detached.
		boolean hasSecondary = secondaryViews[1] != null;
		if (primaryViews[1] != null) {
			primaryViews[1].total = 0;
			primaryViews[1].onTick(0, 0);
		}

		if (hasSecondary) {
			secondaryViews[1].total = 0;
			secondaryViews[1].onTick(0, 0);
		}

		for (int i = 0; i < 2; ++i) {
			primaryLayers[i] = null;
			secondaryLayers[i] = null;
			if (primaryViews[i] != null) {
				primaryViews[i].leaveTimeline();
				primaryViews[i] = null;
				// Secondary groups are released only inside the primary check for the same index.
				if (hasSecondary) {
					secondaryViews[i].leaveTimeline();
					secondaryViews[i] = null;
				}
			}
		}

		backdrop = null;
		if (owner != null) {
			ImageCache.release(owner);
			owner = null;
		}

	}

	public final void build() {
		for (int idx = 0; idx < 2; ++idx) {
			PositionedObject layer = primaryLayers[idx];
			int slot = layer.track;
			layer.attach(backdrop, slot);
			
			backdrop.parent.clipsChildren = true;
			primaryViews[idx] = new ChildGroup();
			primaryViews[idx].addChild(primaryLayers[idx]);
		}

		// Only the opening group is ticked to 0 here; the closing group keeps its state until
		// playClosing starts it.
		primaryViews[0].onTick(0, 0);
		if (secondaryBackdrop != null) {
			for (int idx = 0; idx < 2; ++idx) {
				
				PositionedObject layer = secondaryLayers[idx];
				int slot = layer.track;
				layer.attach(secondaryBackdrop, slot);
				
				secondaryBackdrop.parent.clipsChildren = true;
				secondaryViews[idx] = new ChildGroup();
				secondaryViews[idx].addChild(secondaryLayers[idx]);
			}

			secondaryViews[0].onTick(0, 0);
		}

	}

	public final void playOpening() {
		// Secondary groups start only when a secondary backdrop is set, just as build creates them
		// only in that case.
		simcitydeluxe.game.main.timeline.addChild(primaryViews[0]);
		primaryViews[0].paused = false;
		if (secondaryBackdrop != null) {
			simcitydeluxe.game.main.timeline.addChild(secondaryViews[0]);
			secondaryViews[0].paused = false;
		}

	}

	public final boolean isOpeningFinished() {
		// The opening counts as finished once the primary group's total passes 561; the secondary
		// group is not checked.
		return primaryViews[0].total > 561;
	}

	public final void playClosing() {
		simcitydeluxe.game.main.timeline.addChild(primaryViews[1]);
		primaryViews[1].paused = false;
		if (secondaryBackdrop != null) {
			simcitydeluxe.game.main.timeline.addChild(secondaryViews[1]);
			secondaryViews[1].paused = false;
		}

	}

	public final boolean isClosingFinished() {
		// As with the opening, only the primary closing group decides when the closing is
		// finished, here also past 561.
		return primaryViews[1].total > 561;
	}

	public GameScene2() {
		this((byte) 0);
	}
}
