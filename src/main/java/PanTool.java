/**
 * Tool of type 5 that asks its owner for mode 12 when stopped.
 */
public final class PanTool extends Tool {
	
	public final byte getType() {
		return 5;
	}

	public final byte getNextType() {
		return 12;
	}
	
	public final void stop() {
		owner.mode.pendingMode = 12;
	}
}
