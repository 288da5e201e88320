/**
 * Holds four public ShortString keys, each built when an instance is created by encoding a fixed
 * string through ValueTracker.encodeString.
 */
public final class SourceKeys {
    public ShortString staticKey = new ShortString(ValueTracker.encodeString("static"));
    public ShortString wapKey = new ShortString(ValueTracker.encodeString("wap"));
    public ShortString wapStaticKey = new ShortString(ValueTracker.encodeString("wapstatic"));
    /**
     * Field initializers run before the constructor body, so the constructor replaces this value
     * with the key built from "NULL".
     */
    public ShortString nullKey = new ShortString(ValueTracker.encodeString(""));

    public SourceKeys() {
        nullKey = new ShortString(ValueTracker.encodeString("NULL"));
    }
}
