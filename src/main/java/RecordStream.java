/*
 * Holds one record-store record in a byte array whose first four bytes are a checksum header. Mode
 * 0 loads the last record of the named store, compares the header with a CRC-32 of the data, and
 * sets valid. Modes 1 and 2 start an empty buffer with the header reserved. Reads and writes share
 * the position cursor and use big-endian ints. close stores the buffer with its checksum for
 * nonzero modes, then drops the buffer and name, so no call may follow it.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStream extends AbstractCounter {

    private byte[] intBuf;
    private ShortString name;
    private byte mode;
    private int size;
    public boolean valid;
    private int capacity;
    public byte[] buffer;
    private int length;
    public int position;

    private RecordStream(ShortString name, byte mode, int initialCap,
        byte dummy) {
        intBuf = new byte[4];
        this.mode = mode;
        // -1 marks the size as unknown until the store has been read.
        size = -1;

        this.name = new ShortString(name);
        switch (this.mode) {
        case 0:
            if (size < 0) {
                ShortString storeName = this.name;
                int recordSize = 0;
                RecordStore rs = null;
                try {
                    rs =
                        RecordStore.openRecordStore(
                            ValueTracker
                                .decodeString(storeName), true);
                    // Takes the size of the record with ID getNextRecordID() - 1; any exception
                    // leaves recordSize 0, so no buffer is made and valid stays false.
                    recordSize = rs.getRecordSize(rs.getNextRecordID() - 1);
                } catch (Exception ex) {
                }
                try {
                    if (rs != null) {
                        rs.closeRecordStore();
                    }
                } catch (Exception ex) {
                }
                if (recordSize > 0)
                    size = recordSize;
            }
            capacity = size;
            if (capacity > 0) buffer = new byte[capacity];
            boolean checked;
            if (buffer != null) {
                buffer =
                    Ticker
                        .accessRecord(
                            this.name, null, 0, false);
                int loaded;
                if (buffer == null) {
                    loaded = -1;
                } else {
                    capacity = buffer.length;
                    size = capacity;
                    length = loaded = capacity;
                    position = 4;
                }
                // position is left at 4 so reads skip the header. Records of four bytes or fewer
                // count as invalid.
                if (loaded != -1) {
                    if (size > 4) {
                        // The first four bytes hold the checksum of the record
                        int crc32 = (int)BitArray.crc32(buffer, length - 4);
                        position = 0;
                        int stored = readInt();
                        position = 4;
                        checked = crc32 == stored;
                    } else {
                        checked = false;
                    }
                } else {
                    checked = false;
                }
            } else {
                checked = false;
            }
            valid = checked;
            break;
        case 1:
        case 2:
            // Writers reserve four header bytes, so data begins at offset 4 and initialCap is the
            // data capacity.
            capacity = initialCap + 4;
            buffer = new byte[capacity];
            size = 4;
            position = 4;
            length = 4;
            valid = true;
            break;
        }
    }

    /**
     * The buffer never grows, so position + n must stay within capacity; length and size follow
     * the furthest byte written.
     */
    public final int write(byte buf[], int n) {
        System.arraycopy(buf, 0, buffer, position, n);
        position += n;
        if (position > length) length = (size = position);
        return n;
    }

    public final void close() {
        if (mode != 0) {
            // Writing the header at position 0 leaves length unchanged, since 4 does not exceed
            // it.
            int crc32 = (int)BitArray.crc32(buffer, length - 4);
            position = 0;
            writeInt(crc32);
            Ticker.accessRecord(name, buffer, length, true);
        }
        buffer = null;
        name = null;
    }

    public final byte readByte() { return buffer[position++]; }

    /**
     * Big-endian: the bytes 0, 0, 1, 2 give 258.
     */
    public final int readInt() {
        int result =
            (buffer[position] & 255) << 24 |
            (buffer[position + 1] & 255) << 16 |
            (buffer[position + 2] & 255) << 8 |
            buffer[position + 3] & 255;
        position += 4;
        return result;
    }

    public RecordStream(ShortString name, byte mode, int initialCap) {
        this(name, mode, initialCap, (byte)0);
    }

    public final void writeInt(int value) {
        intBuf[0] = (byte)(0xff & value >> 24);
        intBuf[1] = (byte)(0xff & value >> 16);
        intBuf[2] = (byte)(0xff & value >> 8);
        intBuf[3] = (byte)(0xff & value);
        write(intBuf, 4);
    }
}
