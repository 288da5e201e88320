/** A block of bytes of a resource record: the palette of a stripped image. */
public final class Bytes {
    /**
     * When true, data holds the bytes in compressed form.
     */
    public boolean compressed;
    public byte[] data;
}
