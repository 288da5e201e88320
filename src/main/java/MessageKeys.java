/** The key handler of a MessageQueue; it holds the queue it belongs to (its callers use only the constructor). */
public final class MessageKeys {
	public MessageQueue owner;

	public MessageKeys(MessageQueue owner) {
		this.owner = owner;
	}
}
