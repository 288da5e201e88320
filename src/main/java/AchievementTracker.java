/** The 20 achievements: which are unlocked, the last one announced, and the queue that shows a new one. */
public final class AchievementTracker {
    public boolean[] unlocked = new boolean[20];
    /** The achievement the advisor last announced, -1 before the first */
    public int lastUnlocked = -1;
    /** Shows each newly unlocked achievement */
    public MessageQueue listener;

    /** Unlocks an achievement once and queues its message */
    public final void unlock(int id) {
        // Only the first unlock queues a message, so a repeat unlock adds nothing. An id outside
        // 0..19 makes the array throw.
        if (!this.unlocked[id]) {
            this.unlocked[id] = true;
            if (this.listener != null) {
                this.listener.pending.add(id);
            }
        }
    }

    /** Share of the achievements unlocked, in percent */
    public final int getPercent() {
        int n = 0;
        for (int i = 0; i < 20; i++) {
            if (this.unlocked[i]) {
                n++;
            }
        }
        // Integer division rounds down: 7 of 20 gives 35 and 19 of 20 gives 95, so only all 20
        // give 100.
        return n * 100 / 20;
    }

    public final boolean isComplete() {
        return getPercent() == 100;
    }

    /** Index of the achievement's icon sheet in resource 98307 */
    public static int getIconSheet(int id) {
        // Five achievements share one sheet: ids 0..4 use sheet 14 and ids 5..9 use sheet 15.
        return 14 + id / 5;
    }

    /** The achievement's name */
    public static ShortString getName(int id) {
        // Names and descriptions alternate from entry 14: id 0 uses 14 and 15, and id 1 uses 16
        // and 17.
        return text(14 + 2 * id);
    }

    /** The achievement's description */
    public static ShortString getDescription(int id) {
        return text(15 + 2 * id);
    }

    private static ShortString text(int index) {
        ChannelState entry = ImageCache.getEntry(-2144894915);
        ShortString s = (ShortString) entry.source.getObjectAt(index);
        ImageCache.release(entry);
        return s;
    }
}
