/*
 * Wraps a clip's bytes and content type as an MMAPI Player whose own state runs apart from a
 * platform player that it creates from those bytes, closes and remakes as needed. start goes
 * through prefetch, which realizes and rebuilds the platform player if it was dropped; stop,
 * deallocate and close drop it, and stop goes back to PREFETCHED. The wrapper listens to its
 * platform player: at end of media it closes it, falls back to PREFETCHED and forwards the event
 * to its own listeners with itself as the source.
 */
import java.io.ByteArrayInputStream;
import java.util.Vector;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/** An MMAPI player over the platform's player of a clip's bytes. */
public final class ClipPlayer implements Player, PlayerListener {
	private final byte[] data;
	private final String type;
	private final Vector listeners = new Vector();
	/** The platform's player, null once stopped, ended or deallocated */
	private Player device;
	private int state = Player.UNREALIZED;
	/**
	 * Passed to the platform player only on start, and only when it is not 1.
	 */
	private int loopCount = 1;

	/** Makes the platform's player; throws when the platform makes none. */
	public ClipPlayer(byte[] data, String type) throws MediaException {
		this.data = data;
		this.type = type;
		// Made at construction, so an unplayable clip throws MediaException from the constructor.
		this.device = this.make();
	}

	private Player make() throws MediaException {
		Player p;
		try {
			p = Manager.createPlayer(new ByteArrayInputStream(this.data), this.type);
		} catch (java.io.IOException e) {
			p = null;
		}
		if (p == null) {
			throw new MediaException(this.type);
		}
		p.addPlayerListener(this);
		return p;
	}

	/** Closes the platform's player. */
	private void drop() {
		if (this.device != null) {
			this.device.removePlayerListener(this);
			this.device.close();
			this.device = null;
		}
	}

	public final synchronized void realize() {
		if (this.state == Player.UNREALIZED) {
			this.state = Player.REALIZED;
		}
	}

	public final synchronized void prefetch() throws MediaException {
		this.realize();
		// The platform player is remade here after stop, deallocate or end of media dropped it.
		if (this.device == null) {
			this.device = this.make();
		}
		this.device.prefetch();
		if (this.state == Player.REALIZED) {
			this.state = Player.PREFETCHED;
		}
	}

	public final synchronized void start() throws MediaException {
		if (this.state == Player.STARTED) {
			return;
		}
		this.prefetch();
		this.state = Player.STARTED;
		if (this.loopCount != 1) {
			this.device.setLoopCount(this.loopCount);
		}
		this.device.start();
	}

	public final synchronized void stop() {
		if (this.state == Player.STARTED) {
			// Stopping discards the platform player, so the next start plays the clip on a fresh
			// player from a new stream.
			this.drop();
			this.state = Player.PREFETCHED;
		}
	}

	public final synchronized void deallocate() {
		if (this.state > Player.REALIZED) {
			this.drop();
			this.state = Player.REALIZED;
		}
	}

	public final synchronized void close() {
		this.drop();
		this.state = Player.CLOSED;
	}

	public final synchronized int getState() {
		return this.state;
	}

	public final synchronized void setLoopCount(int count) {
		this.loopCount = count;
	}

	public final synchronized long setMediaTime(long time) throws MediaException {
		// Without a platform player, times read as 0 and the duration as unknown.
		return this.device != null ? this.device.setMediaTime(time) : 0;
	}

	public final synchronized long getMediaTime() {
		return this.device != null ? this.device.getMediaTime() : 0;
	}

	public final synchronized long getDuration() {
		return this.device != null ? this.device.getDuration() : Player.TIME_UNKNOWN;
	}

	public final String getContentType() {
		return this.type;
	}

	public final synchronized Control getControl(String name) {
		return this.device != null ? this.device.getControl(name) : null;
	}

	public final synchronized Control[] getControls() {
		return this.device != null ? this.device.getControls() : new Control[0];
	}

	public final void addPlayerListener(PlayerListener listener) {
		this.listeners.addElement(listener);
	}

	public final void removePlayerListener(PlayerListener listener) {
		this.listeners.removeElement(listener);
	}

	/** The clip ended: its platform player is closed and this one goes back to PREFETCHED, as an MMAPI player goes. */
	public final void playerUpdate(Player player, String event, Object data) {
		synchronized (this) {
			// Events from a dropped player, or any event but end of media, are ignored and not
			// forwarded.
			if (player != this.device || !PlayerListener.END_OF_MEDIA.equals(event)) {
				return;
			}
			player.close();
			this.device = null;
			if (this.state == Player.STARTED) {
				this.state = Player.PREFETCHED;
			}
		}
		// Listeners are called outside the lock, with this wrapper as the player.
		for (int i = 0; i < this.listeners.size(); i++) {
			((PlayerListener) this.listeners.elementAt(i)).playerUpdate(this, event, data);
		}
	}
}
