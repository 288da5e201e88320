/** Scenario goal tracker; its statics are the small geometry helpers of the widgets. */
public final class StatsTracker {
    public static short[] makeShortPair(short a, short b) {
        short[] pair = new short[2];
        pair[0] = a;
        pair[1] = b;
        return pair;
    }

    public static short[] copyShortPair(short[] pair) {
        // Returns a new array, so changes to it leave the source unchanged.
        return makeShortPair(pair[0], pair[1]);
    }

    public static short[] makeShortQuad(short x, short y, short width, short height) {
        short[] quad = new short[4];
        quad[0] = x;
        quad[1] = y;
        quad[2] = width;
        quad[3] = height;
        return quad;
    }

    /** A vector {0, 0, 0} (as a colour: black). */
    public static short[] makeZeroVector() {
        // Java zero-fills the new array, and each call returns a fresh one.
        return new short[3];
    }

    /** Reads the vector's components, one packed short each. */
    public static void readVector(ObjectGraphReader reader, short[] vector) {
        for (int i = 0; i < vector.length; i++) {
            vector[i] = reader.readPackedShort();
        }
    }

    public static void copyVectorInto(short[] source, short[] target) {
        // Copies source.length entries, so the target must be at least as long as the source.
        System.arraycopy(source, 0, target, 0, source.length);
    }

    // The scenario's goal queue: count goals, done of them done, none completed while locked.
    public int count;
    public int done;
    public byte[] slots = new byte[3];
    public boolean locked;

    /**
     * The slots are kept.
     */
    public final void clear() {
        this.count = 0;
        this.done = 0;
        this.locked = false;
    }

    /** Starts the queue again: none of its goals done */
    public final void restore() {
        // Count and lock stay as they are. The slots become 0, 1, 2.
        this.done = 0;
        for (int i = 0; i < 3; i++) {
            this.slots[i] = (byte) i;
        }
    }

    /** Marks every goal done */
    public final void fill() {
        // Ignores the lock.
        this.done = this.count;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Completes the next goal unless the queue is locked */
    public final void completeNext() {
        // done never passes count here.
        if (!this.locked && this.done < this.count) {
            this.done++;
        }
    }

    public final int getRemaining() {
        return this.count - this.done;
    }

    public final boolean isComplete() {
        // A queue with no goals counts as complete.
        return this.done >= this.count;
    }

    /** True when the rectangles (x, y, width, height) overlap. */
    public static boolean intersects(short x1, short y1, short w1, short h1, short x2, short y2, short w2, short h2) {
        // Strict comparisons, so rectangles that only touch don't overlap: (0,0,10,10) and
        // (10,0,5,5) give false. A zero width or height never overlaps anything.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }
}
