/**
 * Slot collection of the action bar. Mode 0 uses 5 slots, mode 1 uses 7.
 * Slot indices of 5 and above are mapped to array index minus 3.
 */
public final class ActionBar
{
    public TurnTimer[] slots;
    public int currentMode;
    private int slotCount;
    public boolean modeChanged;

    public ActionBar()
    {
        this.slots = null;
        this.currentMode = -1;
    }

    /**
     * Switches the slot layout and allocates a new slot array when the
     * mode differs from the current one.
     */
    public final void setMode(int mode)
    {
        // Called only on a real change, so updateMode always sets modeChanged to true here. The
        // slot array is then replaced by an empty one.
        if (mode != this.currentMode)
        {
            this.updateMode(mode);

            // A mode other than 0 or 1 keeps the previous slotCount.
            if (mode == 0)
            {
                this.slotCount = 5;
            }
            else if (mode == 1)
            {
                this.slotCount = 7;
            }

            // The new array holds nulls until loadSlots fills it.
            this.slots = new TurnTimer[this.slotCount];
        }
    }

    /**
     * Stops and releases all slots.
     */
    public final void clear()
    {
        if (this.slots != null)
        {
            // Slots are filled all or none, so only the first is checked before walking all
            // slotCount entries.
            if (this.slots[0] != null)
            {
                for (int i = 0; i < this.slotCount; i++)
                {
                    if (this.slots[i].isRunning())
                    {
                        this.slots[i].stop(-1);
                    }
                    TurnTimer timer = this.slots[i];
                    timer.stop(-1);
                    timer.timeline = null;
                    timer.limit = -1;
                    this.slots[i] = null;
                }
            }
            this.slots = null;
        }
        // Leaves currentMode at -1, so the next setMode(0) or setMode(1) always allocates.
        this.updateMode(-1);
    }

    /**
     * Binds a listener to a slot and sets its priority.
     */
    public final void bindSlot(int i, InputAdapter listener, int timerId)
    {
        TurnTimer[] b = this.slots;
        int i1 = i;
        // Example: slot 6 maps to array index 3, slot 5 to index 2.
        if (i >= 5) { i1 = i - 3; }
        Command slot = b[i1];
        slot.listeners.add(listener);
        slot.timerId = timerId;
    }

    /**
     * Removes the listener from a slot, if the slot exists.
     */
    public final void unbindSlot(int i, InputAdapter listener)
    {
        if (this.slots != null)
        {
            TurnTimer[] b = this.slots;
            int i1 = i;
            if (i >= 5) { i1 = i - 3; }
            if (b[i1] != null)
            {
                Command slot = b[i1];
                slot.listeners.removeElement(listener);
                slot.timerId = -1;
            }
        }
    }

    /**
     * Stores the value as 16.16 fixed point in the slot and starts it.
     */
    public final void play(int i, byte direction)
    {
        TurnTimer[] b1 = this.slots;
        int i1 = i;
        if (i >= 5) { i1 = i - 3; }
        TurnTimer timer = b1[i1];
        // Example: direction 1 gives 65536 (1.0), direction -1 gives -65536.
        int scaled = direction << 16;
        timer.timeline.scale = scaled;
        timer.start(-1);
    }

    /**
     * Sets the limit of slot 3.
     */
    public final void setSlideLimit(int limit)
    {
        this.slots[3].limit = limit;
    }

    /**
     * Resizes a slot to its limit, or to 0 when its scale is negative,
     * then stops it.
     */
    public final void skipToEnd(int i)
    {
        TurnTimer[] b = this.slots;
        int i1 = i;
        if (i >= 5) { i1 = i - 3; }
        TurnTimer timer = b[i1];
        // A negative scale runs toward 0, so the end is 0; otherwise the end is the limit.
        int end = timer.timeline.scale < 0 ? 0 : timer.limit;
        timer.timeline.total = end;
        timer.timeline.onTick(end, 0);
        timer.stop(-1);
    }

    /**
     * Whether slot 3 is running.
     */
    public final boolean isActiveSlot()
    {
        return this.slots[3].isRunning();
    }

    /**
     * Returns the item of a slot.
     */
    public final ChildGroup getTimeline(int i)
    {
        TurnTimer[] b = this.slots;
        int i1 = i;
        if (i >= 5) { i1 = i - 3; }
        return b[i1].timeline;
    }

    /**
     * Records the new mode and whether it differs from the previous one.
     */
    private void updateMode(int mode)
    {
        this.modeChanged = (mode != this.currentMode);
        this.currentMode = mode;
    }

    /**
     * Creates {@code count} slots starting at {@code dest} from
     * (item, limit) pairs read at {@code start}, then releases the source.
     */
    public final void loadSlots(ChannelState source, int start, int count, int dest)
    {
        ObjectGraphReader reader = source.source;
        for (int i = 0; i < count; i++)
        {
            // Pair i sits at start + 2i and start + 2i + 1. With start 10, slot 1 reads entries 12
            // and 13.
            ChildGroup timeline = (ChildGroup)reader.getObjectAt(start + (i << 1));
            int limit = ((Integer)reader.getObjectAt(start + (i << 1) + 1)).intValue();
            this.slots[dest + i] = new TurnTimer(timeline, limit);
        }
        // Released only after all pairs are read, because the reader belongs to this source.
        ImageCache.release(source);
    }
}
