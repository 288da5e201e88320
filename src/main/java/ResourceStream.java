import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a resource stored as numbered chunks; position counts bytes within the current chunk only.
 */
public final class ResourceStream extends AbstractCounter {
    private InputStream stream;
    private ShortString locator;
    private int chunkSize;
    private int totalSize;
    private byte[] buffer = new byte[4];
    private int chunkIndex;
    private int position;
    private int chunkLimit;

    public ResourceStream(ShortString name) {
        this.locator = new ShortString('\0');
        this.locator.concat(ShortString.ofChar((short) 47).plus(name).plus(ShortString.ofChar((short) 46)));
        openChunk(0);
        // When chunk 0 is missing, the sizes stay 0.
        if (stream != null) {
            // Temporary limit so the two header ints can be read; chunkSize is still 0, so
            // openChunk keeps it.
            this.totalSize = 4096;
            this.chunkLimit = this.totalSize;
            int chunkSize = readInt();
            int totalSize = readInt();
            this.position += 8;
            // A chunk size of 0, or one above the total, means a single chunk: size 0 with a total
            // of 3000 gives one chunk of 3000.
            int count = chunkSize == 0 || totalSize < chunkSize? totalSize : chunkSize;
            this.chunkLimit = count;
            this.totalSize = totalSize;
            this.chunkSize = count;
            seek(0);
        }
    }

    /**
     * Reads the whole resource a byte at a time; an IOException counts as end of data.
     */
    public static byte[] readResource(String path) {
        String full = new StringBuffer().append("/").append(path).toString();
        // A missing resource gives a null stream, and input.read() then throws
        // NullPointerException, which is not caught here.
        InputStream input = System.out.getClass().getResourceAsStream(full);
        ByteStore store = new ByteStore();
        int value;
        try {
            value = input.read();
        } catch (IOException e) {
            value = -1;
        }
        while (value != -1) {
            byte b = (byte) value;
            int pos = store.length;
            int needed = pos + 1;
            int currentCapacity = store.data == null? 0 : store.data.length;
            if (currentCapacity < needed) {
                int increment = needed - currentCapacity;
                // A shortfall under growStep grows by growStep, otherwise to the exact size:
                // capacity 0 with growStep 16 grows to 16.
                int newSize = increment < store.growStep ? currentCapacity + store.growStep : needed;
                byte[] grown = new byte[newSize];
                int i = 0;
                while (i < store.length) {
                    grown[i] = store.data[i];
                    i++;
                }
                store.data = grown;
            }
            store.data[pos] = b;
            store.length = needed;
            try {
                value = input.read();
            } catch (IOException e) {
                value = -1;
            }
        }
        try {
            input.close();
        } catch (IOException e) {
        }
        byte[] result = new byte[store.length];
        for (int i = 0; i < store.length; i++) {
            result[i] = store.data[i];
        }
        return result;
    }

    /**
     * Crosses chunk boundaries and always returns length. Read errors are swallowed, so the
     * position still advances by toRead.
     */
    public final int readFully(byte[] destination, int offset, int length) {
        int remaining = length;
        int position = offset;
        while (true) {
            int available;
            if ((available = this.chunkLimit - this.position) <= 0) {
                closeStream();
                this.chunkIndex++;
                openChunk(this.chunkIndex);
                available = this.chunkLimit;
            }
            int toRead = remaining < available ? remaining : available;
            try {
                int readCount = 0;
                // Repeats until exactly toRead bytes arrive; a negative count throws and is caught
                // below.
                for (int readThis = 0; (readCount += this.stream.read(destination, position + readThis, toRead - readThis)) != toRead; readThis = readCount) {
                    if (readCount < 0) {
                        throw new IOException();
                    }
                }
            } catch (Exception e) {
            }
            this.position += toRead;
            remaining -= toRead;
            if (remaining <= 0) {
                return length;
            }
            // length 10 with 6 read leaves 4 remaining, written next at offset + 6.
            position = offset + length - remaining;
        }
    }

    public final int readInt() {
        byte[] buffer = this.buffer;
        readFully(buffer, 0, 4);
        // Big-endian.
        return (buffer[0] & 255) << 24 | (buffer[1] & 255) << 16 | (buffer[2] & 255) << 8 | (buffer[3] & 255);
    }

    public final byte readByte() {
        // At the end of a chunk, moves to the next one before reading.
        if (this.position >= this.chunkLimit) {
            closeStream();
            this.chunkIndex++;
            openChunk(this.chunkIndex);
        }
        byte[] buffer = this.buffer;
        try {
            while (true) {
                int read = this.stream.read(buffer, 0, 1);
                if (read > 0) {
                    break;
                }
                if (read < 0) {
                    throw new IOException();
                }
            }
        } catch (Exception e) {
        }
        this.position++;
        return buffer[0];
    }

    /**
     * Maps an absolute position to a chunk and offset: chunkSize 4096, position 5000 gives chunk
     * 1, offset 904. Positions past the end go to the end of the last chunk.
     */
    public final void seek(int position) {
        boolean unchanged;
        int totalSize = this.totalSize;
        int chunkSize = this.chunkSize;
        int n = position;
        int chunk;
        if (position >= totalSize) {
            int last = (totalSize - 1) / chunkSize;
            chunk = last;
            n = (totalSize - last * chunkSize);
        } else {
            chunk = n / chunkSize;
            n %= chunkSize;
        }
        if (chunk != this.chunkIndex) {
            unchanged = false;
        } else {
            unchanged = n >= this.position;
        }
        // A forward move in the same chunk skips from the current position; any other move reopens
        // the chunk and skips from its start.
        if (unchanged) {
            n -= this.position;
        } else {
            this.chunkIndex = chunk;
            closeStream();
            openChunk(this.chunkIndex);
        }
        int skipped = 0;
        int last = -1;
        try {
            while (skipped < n) {
                // A skip that returns 0 stops the loop, leaving position short of the target.
                if (last == 0) {
                    break;
                }
                last = (int) this.stream.skip(n - skipped);
                skipped += last;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.position += skipped;
    }

    public final void reset() {
        closeStream();
    }

    private void closeStream() {
        try {
            this.stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.stream = null;
    }

    private void openChunk(int index) {
        int size = this.chunkSize;
        // The last chunk holds the remainder: total 10000, size 4096 gives 4096, 4096 and 1808.
        if (size > 0) {
            int n = this.totalSize / size;
            if (index < n) {
                this.chunkLimit = size;
            } else {
                this.chunkLimit = (this.totalSize - n * size);
            }
        }
        this.position = 0;
        ShortString locator = this.locator;
        ShortString chunkName = new ShortString(index);
        ShortString full = locator.plus(chunkName);
        String path = ValueTracker.decodeString(full);
        InputStream stream = System.out.getClass().getResourceAsStream(path);
        // A missing chunk leaves stream null; reads from it fail inside their catch blocks.
        if (stream == null) {
            this.stream = null;
            return;
        }
        this.stream = stream;
    }
}
