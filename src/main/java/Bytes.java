/** A block of bytes of a resource record: the palette of a stripped image. */
public final class Bytes {
    /** Set when the bytes are stored compressed */
    public boolean compressed;
    public byte[] data;
}
