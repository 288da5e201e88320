public final class DemandTracker extends BaseItem {

	public final byte getKind() {
		return 6;
	}

	public final void reset2() {
		for (int i = 0; i < enabled.length; ++i) {
			this.enabled[i] = false;
		}

		this.pending = NONE;
		this.total = 1;
	}

	public final byte getCurrent() {
		if (!isActive()) return NONE;

		return this.pending;
	}

	public final boolean isAllowed(byte type) {
		if (!isActive()) return false;

		boolean allowed = this.pending != type && this.enabled[type];

		return !allowed;
	}

	public final boolean hasSelection() {
		boolean allowed = this.current != NONE;

		if (allowed) return true;

		final int cur = getCurrent();

		allowed = cur != NONE;

		if (allowed) return true;

		return false;
	}

	public final int getTitleId() {
		return this.values[getCurrent()];
	}

	public final int getMessageId() {
		return this.values[getCurrent()] + this.total;
	}

	public final boolean nextPage() {
		boolean done = false;

		if (this.total < this.limits[this.pending]) {
			++this.total;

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

	public boolean[] enabled = null;
	public int[] limits = null;
	public int[] values = null;

	public byte current;
	public byte pending;

	public int total;

	public DemandTracker() {
		this.enabled = new boolean[8];
		this.limits = new int[8];
		this.values = new int[8];

		this.current = NONE;
		this.pending = NONE;

		this.total = 1;
		this.seen = this.enabled;
		this.sizes = this.limits;
		this.offsets = this.values;
	}

	public boolean[] seen;
	public int[] sizes;
	public int[] offsets;

	public final byte getActive() {
		return getCurrent();
	}

	public final boolean canShow(byte type) {
		return isAllowed(type);
	}

	public final boolean isShowing() {
		return hasSelection();
	}

	public final void clear() {
		reset2();
	}
}
