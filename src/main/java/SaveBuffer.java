/**
 * Holds 42 flag bytes and 20 extra bytes taken from block 2 of save slot 0, zeroed at
 * construction. readState skips the first 12359 bytes of the block and reads the flags and then
 * the extras, in that order. It zeroes both arrays when the block has no data.
 */
public final class SaveBuffer {
    public byte[] flags = null;
    public byte[] extras = null;
    
    public SaveBuffer() {
        this.flags = new byte[42];
        this.extras = new byte[20];
        this.clearAll();
    }
    
    /**
     * Scans only the flags. A marker of 0 matches any cleared entry, so it is found whenever a
     * flag is still unset.
     */
    public final boolean contains(final byte marker) {
        final byte[] flags = this.flags;
        for (int i = 0; i < 42; ++i)
            if (flags[i] == marker)
                return true;
        return false;
    }
    
    public final void clearAll() {
        for (int i = 0; i < this.flags.length; ++i)
            this.flags[i] = 0;
        for (int i = 0; i < this.extras.length; ++i)
            this.extras[i] = 0;
    }
    
    public final void readState() {
        final ByteStream stream = ((GameMain) simcitydeluxe.game.main).state.saveData.slots[0].getBlock(2);
        if (stream.hasData) {
            stream.position += 12359;
            for (int i = 0; i < 42; ++i) {
                this.flags[i] = stream.readByte();
            }
            for (int i = 0; i < 20; ++i) {
                this.extras[i] = stream.readByte();
            }
        } else
            this.clearAll();
    }
}
