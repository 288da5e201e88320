import java.lang.reflect.Field;
import java.util.function.Function;

/**
 * Runs the MIDlet in MicroEmulator's headless phone (240x320) inside the test's JVM, as the emulator runs it: its
 * classes come through the emulator's MIDlet class loader. A Probe loaded through that loader presses the phone's
 * keys on the game's canvas and reads the game's fields.
 */
final class Phone {
    /** MIDP key codes of the phone's keys */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * Typed as Function, which both loaders share: the Probe loaded through the MIDlet's loader is
     * a different class from any Probe this class sees, so a cast to Probe would fail.
     */
    private static Function<String, Object> probe;

    private Phone() {
    }

    /** Starts the emulator with the game (its JAD gives the MIDlet's properties) and waits for the first page. */
    static void boot() throws Exception {
        boot("simcitydeluxe.jad");
    }

    /** Starts the emulator with the game, its properties given by this JAD. */
    static void boot(String jad) throws Exception {
        // Set before the emulator starts, so AWT runs without a display.
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--quiet", "--resizableDevice", "240", "320", "simcitydeluxe", "--propertiesjad", jad});
        attach();
    }

    /** Starts the MIDlet again in the same phone, which keeps its record stores. */
    static void restart() throws Exception {
        // The emulator keeps its Common instance in a private field, so it is reached by
        // reflection.
        Field f = org.microemu.app.Common.class.getDeclaredField("instance");
        f.setAccessible(true);
        org.microemu.app.Common.class.getMethod("initMIDlet", boolean.class).invoke(f.get(null), true);
        attach();
    }

    @SuppressWarnings("unchecked")
    private static void attach() throws Exception {
        ClassLoader loader = org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        // Loaded on every start through the current MIDlet's loader, so the probe reads this
        // MIDlet's game and not a previous one's.
        probe = (Function<String, Object>) loader.loadClass("Probe").getDeclaredConstructor().newInstance();
        // shown() is -1 until the game has a page, so callers always begin on a page.
        waitFor("the first page", () -> shown() != -1);
    }

    /** True while the game's MIDlet runs (after notifyDestroyed the emulator's launcher takes its place). */
    static boolean running() {
        return org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getName().equals("simcitydeluxe");
    }

    /** Presses and releases a key and lets the game run a few frames. */
    static void key(int code) {
        probe.apply("key " + code);
    }

    /** Holds a key down for ms milliseconds, then lets the game run a few frames. */
    static void hold(int code, int ms) {
        probe.apply("key " + code + " " + ms);
    }

    /** The kind (ZonePanel.index) of the page shown, -1 while none is. */
    static int shown() {
        return (Integer) probe.apply("shown");
    }

    /** A field of the running game, by its path from the engine (GameMain), e.g. "state.cityStart.stage"; null when a link is. */
    static Object get(String path) {
        return probe.apply("get " + path);
    }

    /** From the first page to the main menu (kind 13) as a player goes: the first language, sound on, OK on About. */
    static void toMenu() {
        // Page 9 (the language page) appears only when no language is known; the left soft key
        // takes the first language.
        if (shown() == 9) {
            key(LEFT_SOFT);
        }
        waitShown(8);
        key(FIRE);
        waitShown(14);
        key(FIRE);
        waitShown(13);
    }

    /** Spoils the last record of an RMS store (one byte flipped), as a broken write would leave it. */
    static void spoil(String store) {
        probe.apply("spoil " + store);
    }

    /** The text a WrappedTextView (or a ShortString) of the running game shows, by its path from the engine. */
    static String text(String path) {
        return (String) probe.apply("text " + path);
    }

    /** From the main menu: New city, the tips question answered No (RIGHT, then OK), until the city is shown. */
    static void newCity() {
        key(FIRE);
        waitShown(36);
        key(RIGHT);
        key(FIRE);
        waitShown(38);
    }

    /** In the game: the game menu's last category, Quit, back to the main menu. */
    static void quit() {
        String page = "state.commands.pages.shownTask.", menu = page + "gameMenu.menu.categories.";
        // The key is pressed again on every poll, a second apart, since a key pressed during a
        // month's end is not taken.
        waitFor("the game menu", () -> {
            key(RIGHT_SOFT);
            pause(1000);
            return (Byte) get(page + "gameMenu.menu.phase") == 2;
        });
        // The selection is read again after every key, so a DOWN that only closed a popup costs
        // just another pass.
        while ((Integer) get(menu + "selectedIndex") < (Integer) get(menu + "itemCount") - 1) {
            key(DOWN);
            if (get(page + "popup") != null) {
                key(FIRE);   // an advisor's tip on the panel first shown takes the keys: OK closes it
            }
        }
        key(FIRE);
        waitShown(13);
    }

    /** Waits (up to 20 s) until the page of this kind is shown. */
    static void waitShown(int kind) {
        try {
            waitFor("page " + kind, () -> shown() == kind);
        } catch (AssertionError e) {
            // The shown kind is added so a timeout tells which page came instead.
            throw new AssertionError(e.getMessage() + " (shown: " + shown() + ")");
        }
    }

    static void waitFor(String what, java.util.function.BooleanSupplier condition) {
        // Up to 20 s, polled every 50 ms.
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before the clock, so it runs at least once; a condition that
        // presses keys presses once per poll.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(50);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
