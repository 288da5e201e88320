/*
 * Drives child listeners from one clock: onTick scales the incoming step in 16.16 fixed point,
 * adds it to total and forwards total and step to each child. removeChild only nulls a slot, and
 * the holes are compacted at the end of the next onTick, even while stopped, so a removal during
 * iteration keeps indexes stable. setTime and stop push a time to the children regardless of
 * pause, and readFields restores the clock and the list.
 */
import java.util.Vector;

public final class ChildGroup extends ListenerBase {
    public int total;
    public boolean paused;
    public boolean dirtyRemoval;
    /**
     * A 16.16 fixed-point rate: 65536 is normal speed and 0 stops ticking.
     */
    public int scale;
    /**
     * Carries the sub-step remainder between ticks so that fractional steps accumulate.
     */
    private int fraction;
    public Vector children;

    public ChildGroup() {
        this.scale = 65536;
        this.fraction = 0;
        this.children = new Vector(0, 32);
    }

    @Override
    public final void onTick(int time, int delta) {
        if (!this.isStopped()) {
            // scale the step in 16.16 fixed point, carrying the remainder
            if (this.scale != 65536) {
                // E.g. scale 32768 and delta 3 give 98304, so the step is 1 and the fraction
                // 32768; the next delta of 3 gives 131072, step 2, fraction 0.
                int val = (int) ((long) (delta << 16) * this.scale >> 16) + this.fraction;
                this.fraction = val - ((delta = val >> 16) << 16);
            }
            this.total += delta;
            final int total = this.total;
            final int initialSize = this.children.size();
            for (int i = 0; i < this.children.size(); ++i) {
                final ListenerBase child;
                if ((child = (ListenerBase) this.children.elementAt(i)) != null) {
                    // Children added by a callback during this loop get step 0, so they join at
                    // the current total without advancing.
                    if (i >= initialSize) {
                        delta = 0;
                    }
                    child.onTick(total, delta);
                }
            }
        }
        if (this.dirtyRemoval) {
            final Vector children = this.children;
            int indexOf;
            while ((indexOf = children.indexOf(null)) != -1) {
                // Moves the last element into the hole, so the order of children is not preserved.
                children.setElementAt((ListenerBase) children.elementAt(children.size() - 1), indexOf);
                children.removeElementAt(children.size() - 1);
            }
            this.dirtyRemoval = false;
        }
    }

    public final void addChild(final ListenerBase child) {
        if (!this.containsChild(child)) {
            this.children.addElement(child);
        }
    }

    public final void removeChild(final ListenerBase child) {
        final int indexOf;
        if ((indexOf = this.children.indexOf(child)) >= 0) {
            this.children.setElementAt(null, indexOf);
            this.dirtyRemoval = true;
        }
    }

    public final void clearChildren() {
        final Vector children = this.children;
        // This only nulls slots; the vector shrinks on the next onTick.
        for (int i = 0; i < children.size(); ++i) {
            if ((ListenerBase) children.elementAt(i) != null) {
                this.removeChild((ListenerBase) children.elementAt(i));
            }
        }
    }

    public final boolean containsChild(final ListenerBase child) {
        return this.children.indexOf(child) >= 0;
    }

    /** Sets the time and passes it to the children, even while stopped. */
    public final void setTime(final int time, final int dt) {
        this.total = time;
        for (int i = 0; i < this.children.size(); ++i) {
            final ListenerBase child;
            if ((child = (ListenerBase) this.children.elementAt(i)) != null) {
                child.onTick(time, dt);
            }
        }
    }

    /** Holds the children at the current time. */
    public final void stop() {
        this.setTime(this.total, 0);
    }

    public final boolean isStopped() {
        return this.paused || this.scale == 0;
    }

    @Override
    public final void readFields(final ObjectGraphReader reader) {
        this.total = reader.input.readInt();
        this.paused = (reader.input.readByte() != 0);
        this.scale = reader.input.readInt();
        final Vector children = this.children;
        final int count = reader.input.readInt();
        children.removeAllElements();
        // The stream order is total, a paused byte, scale, count, then count child objects.
        children.ensureCapacity(count);
        for (int i = 0; i < count; ++i) {
            children.addElement((ListenerBase) reader.readObject((byte) 0, true));
        }
        // The list was rebuilt without holes, so no compaction is pending.
        this.dirtyRemoval = false;
    }
}
