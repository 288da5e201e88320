/** One slot of the resource cache: the loaded record of an id, its reference count and its mode. */
public final class ChannelState {
	/** The record's objects (null when released). */
	public ObjectGraphReader source;
	/** The resource id this slot holds. */
	public int resourceId;
	/** The language the record was loaded for. */
	public short language = 31;
	/** The reference count. */
	public int refCount;
	/** True for a localized record or one with a localized child. */
	public boolean localized;

	/** True once the record has been read. */
	public final boolean isLoaded() {
		// A source can exist before its read finishes, so both conditions are checked. After
		// release, source is null.
		return this.source != null && this.source.isReady();
	}
}
