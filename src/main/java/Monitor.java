/** A re-entrant lock shared by the game loop and the platform's threads. */
public final class Monitor {
    /** Holds per thread slot */
    public static int[] depth = new int[8];
    private static Thread[] threads = new Thread[8];

    /** The slot of a thread, given on first use. */
    public static synchronized int slotOf(Thread thread) {
        int free = -1;
        for (int i = 0; i < threads.length; i++) {
            if (threads[i] == thread) {
                return i;
            }
            if (free < 0 && (threads[i] == null || !threads[i].isAlive() && depth[i] == 0)) {
                free = i;
            }
        }
        threads[free] = thread;
        depth[free] = 0;
        return free;
    }

    public static void enter() {
        int slot = slotOf(Thread.currentThread());
        while (!tryEnter(slot)) {
            Thread.yield();
        }
    }

    private static synchronized boolean tryEnter(int slot) {
        for (int i = 0; i < depth.length; i++) {
            if (i != slot && depth[i] > 0) {
                return false;
            }
        }
        depth[slot]++;
        return true;
    }
}
