import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The tutorial (New city, tips Yes) played to its end, and the award it gives announced (issue 15). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialTest {
    static final String CITY = "state.cityStart.", PAGE = "state.commands.pages.shownTask.";
    static final int L = Phone.LEFT, R = Phone.RIGHT, U = Phone.UP, D = Phone.DOWN;

    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
        // A map with water where the tutorial builds would break the fixed coordinates below, so
        // the game is restarted until one without it comes up.
        for (;;) {
            Phone.toMenu();
            Phone.key(Phone.FIRE);
            Phone.waitShown(36);
            Phone.key(Phone.FIRE);
            Phone.waitShown(38);
            if (!GrowthTest.lakeNearTheTown()) {
                break;
            }
            Phone.restart();                                        // water where the tutorial builds: another map
        }
    }

    static Object step() {
        // Once the tutorial object is gone, this gives null, which marks the end.
        return Phone.get(CITY + "tutorial") == null ? null : Phone.get(CITY + "tutorial.stage");
    }

    /** Presses the key until the condition holds (a key pressed as a month ends is not taken). */
    static void until(String what, int key, java.util.function.BooleanSupplier done) {
        Phone.waitFor(what, () -> {
            Phone.key(key);
            // The 700 ms gap lets a month change pass, so a dropped key is simply pressed again.
            Phone.pause(700);
            return done.getAsBoolean();
        });
    }

    /** OK on the tutorial's page (once it shows) until the next step comes. */
    static void page(int number) {
        Phone.waitFor("page " + number, () -> Phone.get(PAGE + "popup") != null);
        // Title ids step by 2 per page: page 1 is 233, page 4 is 239 and page 15 is 261.
        assertEquals("its text", 233 + 2 * (number - 1), Phone.get(CITY + "tutorial.titleId"));
        Object step = step();
        until("the step after page " + number, Phone.FIRE, () -> Phone.get(PAGE + "popup") == null || !step.equals(step()));
    }

    /** OK on the map opens the build menu at the step's tool; OK takes it. */
    static void tool() {
        Phone.waitFor("the map", () -> Phone.get(PAGE + "popup") == null);
        // Phase 2 is the open menu and 0 the closed one, the same as the game menu in SoundTest.
        until("the build menu", Phone.FIRE, () -> (Byte) Phone.get(PAGE + "buildMenu.menu.phase") == 2);
        until("the tool", Phone.FIRE, () -> (Byte) Phone.get(PAGE + "buildMenu.menu.phase") == 0);
    }

    static int cursor(String axis) {
        return (Integer) Phone.get(CITY + "terrain.cursor.cursor" + axis);
    }

    /** The arrows move the cursor to x, y (across first). */
    static void moveTo(int x, int y) {
        Phone.waitFor("the cursor at " + x + ", " + y, () -> {
            // One key per poll: X is set first, then Y. D raises Y and U lowers it.
            Phone.key(cursor("X") != x ? (cursor("X") < x ? R : L) : cursor("Y") < y ? D : U);
            return cursor("X") == x && cursor("Y") == y;
        });
    }

    /** OK where the cursor is: the step's building is placed. */
    static void place(int x, int y) {
        moveTo(x, y);
        Object step = step();
        until("the building placed", Phone.FIRE, () -> !step.equals(step()));
    }

    /** OK starts a drag (an advisor's tip may come first: OK closes it), the cursor draws it to x, y, OK ends it. */
    static void drag(int x, int y) {
        until("the drag", Phone.FIRE, () -> {
            int mode = (Integer) Phone.get(CITY + "terrain.cursor.mode");
            return mode == 4 || mode == 5;                          // a zone's, a road's
        });
        // This gives an advisor's tip time to show before the popup is checked.
        Phone.pause(1000);
        if (Phone.get(PAGE + "popup") != null) {
            until("the tip closed", Phone.FIRE, () -> Phone.get(PAGE + "popup") == null);
        }
        place(x, y);
    }

    @Test
    public void a_theTutorialFollowsThePlayerToItsLastPage() {
        page(1);
        page(2);
        page(3);
        until("the build menu", Phone.FIRE, () -> Phone.get(PAGE + "popup") != null);
        page(4);
        until("the zone tool", Phone.FIRE, () -> (Integer) Phone.get(CITY + "terrain.cursor.mode") == 10);
        drag(129, 87);                                              // light homes from 126, 84
        page(5);
        page(6);
        tool();
        // The drag starts where the cursor stands, so it is moved there first.
        moveTo(123, 87);
        drag(120, 90);                                              // light industry
        page(7);
        tool();
        place(120, 86);                                             // the water pump
        page(8);
        tool();
        place(125, 82);                                             // the coal power plant
        page(9);
        tool();
        page(10);
        moveTo(121, 86);
        drag(125, 84);                                              // a road by the pump, the industry, the homes and the plant
        page(12);
        page(13);                                                   // the zones grew while the clock ran
        tool();
        moveTo(131, 84);
        drag(134, 87);                                              // light shops
        page(14);
        page(15);
        assertNull("the tutorial is over", step());
        assertEquals("a free city now", (byte) 0, Phone.get(CITY + "loadType"));
        assertTrue("award 0", ((boolean[]) Phone.get("state.shared.achievements.unlocked"))[0]);
    }

    @Test
    public void b_itsAwardIsAnnouncedOverAStoppedCityAndOKClosesIt() {
        String popup = PAGE + "modeMenu.popup.";
        // This waits for every part of the announcement, since the popup and its labels are filled
        // in after the menu appears.
        Phone.waitFor("the announcement", () -> Phone.get(PAGE + "modeMenu") != null && Phone.get(PAGE + "modeMenu.popup") != null
                && Phone.get(popup + "textList") != null
                && !Phone.text(popup + "titleLabel").isEmpty());
        assertEquals("First steps", Phone.text(popup + "titleLabel"));
        // equals(true) fails the assert rather than throwing if the value is null.
        assertTrue(Phone.get(CITY + "session.clock.paused").equals(true));
        Object time = Phone.get(CITY + "session.clock.elapsed");
        Phone.pause(1000);
        assertEquals("no time runs", time, Phone.get(CITY + "session.clock.elapsed"));
        Phone.waitFor("the popup closed", () -> {
            Phone.key(Phone.FIRE);
            Phone.pause(500);
            return Phone.get(PAGE + "modeMenu") == null;
        });
        assertFalse((Boolean) Phone.get(CITY + "session.clock.paused"));
    }
}
