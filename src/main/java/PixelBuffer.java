/**
 * Pairs a 7056-entry byte array with a 7056-bit BitArray; typeOf adds base to TerrainData's
 * minimum type for kind and level, minus one.
 */
public final class PixelBuffer {
    public byte[] typeOffsets = new byte[7056];
    public BitArray decaying;

    public PixelBuffer() {
        for (int i = 0; i < typeOffsets.length; i++) typeOffsets[i] = 0;
        decaying = new BitArray(7056);
    }

    public static byte typeOf(int base, int kind, byte level) {
        return (byte) (base + TerrainData.current().findMinType((byte) kind, level) - 1);
    }
}
