/**
 * Fixed-size bit set packed into 32-bit ints, where bit i lives in word i >> 5 at position i & 31;
 * it also carries a table-driven CRC-32 helper that works independently of the bits.
 */
public final class BitArray {
    public int[] words = null;

    public BitArray(int size) {
        // Rounds up to whole words: size 33 gives (33 + 31) >> 5 = 2 ints, and size 0 gives an
        // empty array.
        this.words = new int[(size + 31) >> 5];
    }

    public final boolean getBit(int index) {
        return (this.words[index >> 5] & (1 << (index & 31))) != 0;
    }

    public final void setBit(int index, boolean value) {
        if (value) {
            this.words[index >> 5] |= (1 << (index & 31));
        } else {
            this.words[index >> 5] &= ~(1 << (index & 31));
        }
    }

    // CRC-32 over the length bytes that follow the first four
    public static long crc32(byte[] bytes, int length) {
        int i;
        long[] table = new long[256];
        for (i = 0; i < 256; i++) {
            long value = i;
            for (int j = 0; j < 8; j++) {
                if ((value & 1) != 0) {
                    value = 0xEDB88320L ^ (value >> 1);
                } else {
                    value >>= 1;
                }
            }
            table[i] = value;
        }
        long crc = 0xFFFFFFFFL;
        // Reading starts at index 4, so bytes must hold at least length + 4 entries.
        for (i = 4; i < length + 4; i++) {
            crc = table[((int) (crc ^ bytes[i])) & 0xFF] ^ (crc >> 8);
        }
        return crc ^ 0xFFFFFFFFL;
    }

    public BitArray() {}
}
