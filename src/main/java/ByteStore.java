public final class ByteStore {
    /** The data array */
    public byte[] data;
    /** The number of stored elements. */
    public int length;
    /** The current capacity. */
    public int capacity;

    public ByteStore() {
        capacity = 32;
        data = null;
    }
}
