public final class ByteStore {
    /** The data array */
    public byte[] data;
    /** The number of stored elements. */
    public int length;
    /** The current capacity. */
    public int growStep;

    public ByteStore() {
        // The data array starts unset, and growStep starts at 32.
        growStep = 32;
        data = null;
    }
}
