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
    static final String CITY = "state.cityStart.", PAGE = "state.keyMap.view.finishedTask.";
    static final int L = Phone.LEFT, R = Phone.RIGHT, U = Phone.UP, D = Phone.DOWN;

    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
        Phone.toMenu();
        Phone.key(Phone.FIRE);
        Phone.waitShown(36);
        Phone.key(Phone.FIRE);
        Phone.waitShown(38);
    }

    static Object step() {
        return Phone.get(CITY + "pendingTask") == null ? null : Phone.get(CITY + "pendingTask.stage");
    }

    /** OK on the tutorial's page (once it shows) until the next step comes. */
    static void page(int number) {
        Phone.waitFor("page " + number, () -> Phone.get(PAGE + "popup") != null);
        assertEquals("its text", 233 + 2 * (number - 1), Phone.get(CITY + "pendingTask.messageId"));
        Object step = step();
        Phone.waitFor("the step after page " + number, () -> {
            Phone.key(Phone.FIRE);
            Phone.pause(500);
            return Phone.get(PAGE + "popup") == null || !step.equals(step());
        });
    }

    /** OK on the map opens the build menu at the step's tool; OK takes it. */
    static void tool() {
        Phone.waitFor("the map", () -> Phone.get(PAGE + "popup") == null);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the build menu", () -> (Byte) Phone.get(PAGE + "buildMenu.menu.phase") == 2);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the tool", () -> (Byte) Phone.get(PAGE + "buildMenu.menu.phase") == 0);
    }

    static void keys(int... codes) {
        for (int code : codes) {
            Phone.key(code);
        }
    }

    /** OK starts a drag (an advisor's tip may come first: OK closes it), the keys draw it, OK ends it. */
    static void drag(int... codes) {
        Phone.key(Phone.FIRE);
        Phone.pause(1000);
        if (Phone.get(PAGE + "popup") != null) {
            Phone.key(Phone.FIRE);
            Phone.waitFor("the tip closed", () -> Phone.get(PAGE + "popup") == null);
        }
        keys(codes);
        Phone.key(Phone.FIRE);
    }

    @Test
    public void a_theTutorialFollowsThePlayerToItsLastPage() {
        page(1);
        page(2);
        page(3);
        Phone.key(Phone.FIRE);
        page(4);
        Phone.key(Phone.FIRE);
        drag(R, R, R, D, D, D);                                     // light homes
        page(5);
        page(6);
        tool();
        keys(L, L, L, L, L, L);
        drag(L, L, L, D, D, D);                                     // light industry
        page(7);
        tool();
        keys(U, U, U, U, Phone.FIRE);                               // the water pump
        page(8);
        tool();
        keys(R, R, R, R, R, U, U, U, U, Phone.FIRE);                // the coal power plant
        page(9);
        tool();
        page(10);
        keys(L, L, L, L, D, D, D, D);
        drag(R, R, R, R, U, U);                                     // a road by the pump, the industry, the homes and the plant
        page(12);
        page(13);                                                   // the zones grew while the clock ran
        tool();
        keys(R, R, R, R, R);
        drag(R, R, R, D, D, D);                                     // light shops
        page(14);
        page(15);
        assertNull("the tutorial is over", step());
        assertEquals("a free city now", (byte) 0, Phone.get(CITY + "loadType"));
        assertTrue("award 0", ((boolean[]) Phone.get("state.shared.state.unlocked"))[0]);
    }

    @Test
    public void b_itsAwardIsAnnouncedOverAStoppedCityAndOKClosesIt() {
        Phone.waitFor("the announcement", () -> Phone.get(PAGE + "activeTool") != null);
        Phone.waitFor("its text", () -> !Phone.text(PAGE + "activeTool.actor.titleLabel").isEmpty());
        assertEquals("First steps", Phone.text(PAGE + "activeTool.actor.titleLabel"));
        assertTrue(Phone.get(CITY + "session.clock.paused").equals(true));
        Object time = Phone.get(CITY + "session.clock.elapsed");
        Phone.pause(1000);
        assertEquals("no time runs", time, Phone.get(CITY + "session.clock.elapsed"));
        Phone.waitFor("the popup closed", () -> {
            Phone.key(Phone.FIRE);
            Phone.pause(500);
            return Phone.get(PAGE + "activeTool") == null;
        });
        assertFalse((Boolean) Phone.get(CITY + "session.clock.paused"));
    }
}
