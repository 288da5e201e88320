/**
 * Holds a tool's mode, lock and hidden flags and a DemandTracker history. isActive and isReady
 * derive availability from the flags, and setLanguage is a static ShortTable helper.
 */
public final class ToolState
{

    public int mode;

    public boolean locked;

    public boolean hidden;

    public DemandTracker history;

    public ToolState()
    {
        mode = 0;
        history = new DemandTracker();
    }

    public final boolean isActive()
    {
        boolean flag;
        // Mode 1 is active unless hidden, and mode 0 is active only when neither locked nor
        // hidden; any other mode is inactive.
        if((mode == 1 || mode == 0 && !locked) && !hidden)
            flag = true;
        else
            flag = false;
        return flag;
    }

    /** True when a new game should first ask whether to show the tips. */
    public final boolean isReady()
    {
        return this.mode == 0 && !this.locked;
    }

    public static void setLanguage(short value)
    {
        ShortTable shorttable;
        // A value that is not in the current table falls back to 31.
        if((shorttable = ShortTable.getCurrent()).indexOf(value) != -1)
            shorttable.language = value;
        else
            shorttable.language = 31;
    }
}
