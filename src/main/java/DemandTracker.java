/**
 * Records which of eight entry types have been seen, which one is shown and the current page,
 * starting at 1. While settings mode is 2, getShown reports NONE (9) and canShow refuses.
 * Otherwise a seen type is refused unless it is the one shown. The message id is offsets[shown] +
 * page, and nextPage advances only while page < sizes[shown], so a size of 3 allows pages 1 to 3.
 */
public final class DemandTracker extends BaseItem {

	public final byte getKind() {
		return 6;
	}

	public final void clear() {
		for (int i = 0; i < seen.length; ++i) {
			this.seen[i] = false;
		}

		this.shown = NONE;
		this.page = 1;
	}

	public final byte getShown() {
		if (!isActive()) return NONE;

		return this.shown;
	}

	public final boolean canShow(byte type) {
		if (!isActive()) return false;

		boolean blocked = this.shown != type && this.seen[type];

		return !blocked;
	}

	public final boolean hasTip() {
		boolean allowed = this.queued != NONE;

		if (allowed) return true;

		final int cur = getShown();

		allowed = cur != NONE;

		if (allowed) return true;

		return false;
	}

	public final int getTitleId() {
		return this.offsets[getShown()];
	}

	public final int getMessageId() {
		return this.offsets[getShown()] + this.page;
	}

	public final boolean nextPage() {
		boolean done = false;

		if (this.page < this.sizes[this.shown]) {
			++this.page;

			done = true;
		}

		return done;
	}

	public static DemandTracker getInstance() {
		return ((GameMain) simcitydeluxe.game.main).state.settings.history;
	}

	private static boolean isActive() {
		return ((GameMain) simcitydeluxe.game.main).state.settings.mode != 2;
	}

	private static final byte NONE = 9;

	public boolean[] seen = null;
	public int[] sizes = null;
	public int[] offsets = null;

	public byte queued;
	public byte shown;

	public int page;

	public DemandTracker() {
		this.seen = new boolean[8];
		this.sizes = new int[8];
		this.offsets = new int[8];

		this.queued = NONE;
		this.shown = NONE;

		this.page = 1;
	}
}
