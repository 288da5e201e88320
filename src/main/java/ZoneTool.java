/**
 * Mode type 4, which always activates. Deactivating sets the owner's pending mode to 11, and
 * stopping sets it to 0.
 */
public final class ZoneTool extends Tool {

	public final byte getType() {
		return 4;
	}

	public final byte getNextType() {
		return 0;
	}

	public final boolean canActivate() {
		return true;
	}

	public final boolean canDeactivate() {
		this.owner.mode.pendingMode = 11;

		return true;
	}

	public final void stop() {
		this.owner.mode.pendingMode = 0;
	}
}
