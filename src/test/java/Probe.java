import java.lang.reflect.Field;

/**
 * Runs inside the emulator's MIDlet class loader, beside the game: presses keys on the game's canvas (as the phone
 * does), tells the page shown and reads the game's fields by path. Phone calls it.
 */
public final class Probe implements java.util.function.Function<String, Object> {
    public Object apply(String command) {
        String[] c = command.split(" ", 2);
        try {
            if (c[0].equals("key")) {
                int code = Integer.parseInt(c[1]);
                simcitydeluxe.canvas.keyPressed(code);
                Thread.sleep(120);
                simcitydeluxe.canvas.keyReleased(code);
                Thread.sleep(300);
                return null;
            }
            GameMain main = (GameMain) simcitydeluxe.game.main;
            if (c[0].equals("shown")) {
                ZonePanel page = main == null ? null : main.state.keyMap.view.finishedTask;
                return page == null ? -1 : page.index;
            }
            Object value = main;
            for (String name : c[1].split("\\.")) {
                Field f = field(value.getClass(), name);
                f.setAccessible(true);
                value = f.get(value);
            }
            return value;
        } catch (Exception e) {
            throw new RuntimeException(command, e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> t = type; t != null; t = t.getSuperclass()) {
            try {
                return t.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }
}
