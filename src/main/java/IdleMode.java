/**
 * Tool of type 8 that can always activate; it requests mode 16 when deactivated and mode 0 when
 * stopped.
 */
public final class IdleMode extends Tool {

	public byte getType() {
		return 8;
	}

	public byte getNextType() {
		return 0;
	}

	public boolean canActivate() {
		return true;
	}

	public boolean canDeactivate() {
		owner.mode.pendingMode = 16;
		return true;
	}

	public void stop() {
		owner.mode.pendingMode = 0;
	}
}
