/** One slot of the resource cache: the loaded record of an id, its reference count and its mode. */
public final class ChannelState {
	/** The record's objects (null when released). */
	public ObjectGraphReader source;
	/** The resource id this slot holds. */
	public int volume;
	/** The language the record was loaded for. */
	public short speed = 31;
	/** The reference count. */
	public int position;
	/** True for a localized record or one with a localized child. */
	public boolean muted;

	/** True once the record has been read. */
	public final boolean isPlaying() {
		return this.source != null && this.source.isReady();
	}

	public final boolean isLoaded() {
		return this.isPlaying();
	}
}
