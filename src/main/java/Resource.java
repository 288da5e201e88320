import javax.microedition.media.Player;

/** A sound clip of the resource archive: its MIME type, its bytes and its player. */
public final class Resource {
	public String type;
	public ByteData data = new ByteData();
	public Player player;

	/** Creates and realizes the player. */
	public final void open() {
		try {
			// If creating or realizing fails, player is left null and isLoaded turns false.
			this.player = new ClipPlayer(this.data.data, this.type);
			this.player.realize();
		} catch (Exception e) {
			this.player = null;
		}
	}

	/** The state the player's calls reached, CLOSED when there is none. */
	public final int getState() {
		return this.player != null ? this.player.getState() : Player.CLOSED;
	}

	public final boolean isLoaded() {
		return this.player != null;
	}

	/** Gives up the mixer slot and closes the player. */
	public final void release() {
		// The mixer slot is removed even when there is no player.
		AudioManager.getInstance().mixer.remove(this);
		if (this.player != null) {
			this.player.close();
			// Cleared after closing, so isLoaded turns false and a second release does nothing
			// more.
			this.player = null;
		}
	}
}
