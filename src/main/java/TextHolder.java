/**
 * Abstract base giving every subclass a ShortString buffer, created from the null character during
 * construction.
 */
public abstract class TextHolder {

	public ShortString buffer;

	public TextHolder() {
		buffer = new ShortString('\0');
	}
}
