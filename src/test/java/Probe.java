import java.lang.reflect.Field;

/**
 * Runs inside the emulator's MIDlet class loader, beside the game: presses keys on the game's canvas (as the phone
 * does), tells the page shown and reads the game's fields by path. Phone calls it.
 */
public final class Probe implements java.util.function.Function<String, Object> {
    public Object apply(String command) {
        // Split once: the command word, then the rest (a path or key codes) kept whole.
        String[] c = command.split(" ", 2);
        try {
            if (c[0].equals("key")) {
                String[] k = c[1].split(" ");   // the key's code, and how long it is held (ms)
                int code = Integer.parseInt(k[0]);
                // Pressed straight on the game's canvas, on the caller's thread.
                simcitydeluxe.canvas.keyPressed(code);
                Thread.sleep(k.length > 1 ? Long.parseLong(k[1]) : 120);
                simcitydeluxe.canvas.keyReleased(code);
                // Gives the game time to run a few frames after the release, before the next
                // command.
                Thread.sleep(300);
                return null;
            }
            if (c[0].equals("spoil")) {
                javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(c[1], false);
                // The last record written has the highest id, one below the next id to be given.
                int id = rs.getNextRecordID() - 1;
                byte[] b = rs.getRecord(id);
                b[b.length / 2] ^= 0x55;
                rs.setRecord(id, b, 0, b.length);
                rs.closeRecordStore();
                return null;
            }
            GameMain main = (GameMain) simcitydeluxe.game.main;
            if (c[0].equals("shown")) {
                ZonePanel page = main == null ? null : main.state.commands.pages.shownTask;
                // -1 before the engine or its first page exists.
                return page == null ? -1 : page.index;
            }
            Object value = main;
            // Each name is a field of the value reached so far, or an index where that value is an
            // array.
            for (String name : c[1].split("\\.")) {
                if (value == null) {
                    return null;   // a link of the path is not set (yet)
                }
                if (value.getClass().isArray()) {
                    value = java.lang.reflect.Array.get(value, Integer.parseInt(name));
                    continue;
                }
                Field f = field(value.getClass(), name);
                f.setAccessible(true);
                value = f.get(value);
            }
            return c[0].equals("text") ? text(value) : value;
        } catch (Exception e) {
            // The command goes into the message, so a failing path or key shows which one.
            throw new RuntimeException(command, e);
        }
    }

    /** The text of a ShortString or of a WrappedTextView ("text PATH"). */
    private static String text(Object value) {
        ShortString s = value instanceof WrappedTextView ? ((WrappedTextView) value).text : (ShortString) value;
        StringBuilder b = new StringBuilder();
        // Stops at the first 0 char or the array's end; a null string gives "".
        for (int i = 0; s != null && i < s.chars.length && s.chars[i] != 0; i++) {
            b.append((char) s.chars[i]);
        }
        return b.toString();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // Fields declared on a superclass are found too; the first match from the class upward is
        // used.
        for (Class<?> t = type; t != null; t = t.getSuperclass()) {
            try {
                return t.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }
}
