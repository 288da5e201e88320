/** A block of bytes of a resource record (object type 33): the palette (PNG PLTE body and CRC) of a stripped image. */
public final class Bytes {
    /** Set when the bytes are stored compressed */
    public boolean compressed;
    public byte[] data;
}
