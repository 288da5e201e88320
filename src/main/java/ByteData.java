/**
 * Mutable holder for a public byte array that callers read and assign directly; the array stays
 * null until set.
 */
public final class ByteData {

    public ByteData() {
    }

    public byte data[];
}
