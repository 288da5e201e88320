/**
 * A tool that reports type 26, saved and next type 0, and title 652 and message 651 from the same
 * string resource. Stopping it resets the owner's pending mode to 0.
 */
public final class ZoneSettings extends Tool {
	public final byte getSavedType() {
		return 0;
	}

	public final byte getType() {
		return 26;
	}

	public final byte getNextType() {
		return 0;
	}

	@Override
	public final void stop() {
		owner.mode.pendingMode = 0;
	}

	public final int getTitleResource() {
		return -2144763841;
	}

	public final int getTitleId() {
		return 652;
	}

	public final int getMessageResource() {
		return -2144763841;
	}

	public final int getMessageId() {
		return 651;
	}
}
