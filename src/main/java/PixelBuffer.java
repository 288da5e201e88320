public final class PixelBuffer {
    public byte[] pixels = new byte[7056];
    public BitArray buffer;

    public PixelBuffer() {
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0;
        buffer = new BitArray(7056);
    }

    public static byte computeColorIndex(int base, int levelOffset, byte factionOrPlayer) {
        return (byte) (base + TerrainData.current().findMinTile((byte) levelOffset, factionOrPlayer) - 1);
    }

    public static byte resolve(int base, int kind, byte level) {
        return computeColorIndex(base, kind, level);
    }
}
