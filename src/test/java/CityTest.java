/*
 * Plays a new city from the main menu with simulated phone keys and reads the game's state through
 * dotted paths with Phone.get and Phone.text. The tests share one boot and run in name order. a_
 * starts the city, b_ and c_ act on it, and d_ quits to the menu, so each test leaves the screen
 * as the next one expects. Waits poll a condition instead of sleeping, because pages and menus
 * take several frames to settle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The jobs of a new city, run from the main menu with the phone's keys (issue 9). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CityTest {
    /**
     * SCREEN is the task currently shown, and BAR and the top-bar labels hang under it. These
     * paths resolve only while the city page is up.
     */
    static final String CITY = "state.cityStart.", SCREEN = "state.commands.pages.shownTask.", BAR = SCREEN + "infoPanel.panel.";
    static final String FUNDS = SCREEN + "topBar.panel.fundsText", MONTH = SCREEN + "topBar.panel.monthText";

    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
        Phone.toMenu();
    }

    @Test
    public void a_newCityLoadsThenShowsTheMapCursorAndHud() {
        // FIRE, then RIGHT and FIRE on page 36, pick a new city.
        Phone.key(Phone.FIRE);
        Phone.waitShown(36);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        // A one-element array lets the lambda record a result. OR-ing keeps it true once the busy
        // tile has been seen on any poll before page 38 shows.
        boolean[] busy = new boolean[1];
        Phone.waitFor("the city", () -> {
            busy[0] |= Phone.get("state.busyIndicator.record.source.objects.0.parent") != null;   // GameAccess.setVisible
            return Phone.shown() == 38;
        });
        assertTrue("the busy tile shows while the city loads", busy[0]);
        assertEquals((byte) 5, Phone.get(CITY + "stage"));
        assertEquals("$25,000", Phone.text(FUNDS));
        assertEquals("January", Phone.text(MONTH));
        // Read before RIGHT so the check below compares two readings of the same cursor field.
        Object x = Phone.get(CITY + "terrain.cursor.cursorX");
        Phone.key(Phone.RIGHT);
        assertNotEquals("the cursor moved", x, Phone.get(CITY + "terrain.cursor.cursorX"));
        // Number keys 1 to 3 pick info-bar tabs 0 to 2. Pressing the tab already selected
        // collapses the bar again.
        Phone.key('1');
        assertFalse("tab 1 opens the info bar", (Boolean) Phone.get(BAR + "collapsed"));
        assertEquals("population", "0", Phone.text(BAR + "populationText"));
        assertEquals("9%", Phone.text(BAR + "rateText"));
        Phone.key('2');
        assertEquals(1, Phone.get(BAR + "selectedIndex"));
        Phone.key('3');
        assertEquals(2, Phone.get(BAR + "selectedIndex"));
        Phone.key('3');
        assertTrue("the same tab again closes it", (Boolean) Phone.get(BAR + "collapsed"));
    }

    @Test
    public void b_buildAndGameMenusOpenAndCloseWithTheirTabs() {
        String build = SCREEN + "buildMenu.menu.", game = SCREEN + "gameMenu.menu.";
        Phone.key(Phone.FIRE);
        // Waits for phase 2 before sending keys, and for phase 0 after Back, so each step acts on
        // a settled menu.
        Phone.waitFor("the build menu", () -> (Byte) Phone.get(build + "phase") == 2);
        Phone.key(Phone.DOWN);
        assertEquals("the power tab", 1, Phone.get(build + "categories.selectedIndex"));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the build menu to close", () -> (Byte) Phone.get(build + "phase") == 0);
        // When closed, the first tab sits at a y equal to minus its own height, just above the
        // column's top. Both Short values are compared as int.
        assertEquals("the tab column slid up out of view", -(Short) Phone.get(build + "view.categories.firstChild.height"),
                (int) (Short) Phone.get(build + "view.categories.firstChild.y"));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the game menu", () -> (Byte) Phone.get(game + "phase") == 2);
        Phone.key(Phone.DOWN);
        assertEquals("the second category", 1, Phone.get(game + "categories.selectedIndex"));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the game menu to close", () -> (Byte) Phone.get(game + "phase") == 0);
    }

    @Test
    public void c_zoningCostsFundsAndTimeRunsAtTheChosenSpeed() {
        // The menu reopens on the tab b_ left it on (tab 1), so UP returns to tab 0, whose first
        // tool is the light zone (mode 10).
        Phone.key(Phone.FIRE);
        Phone.waitFor("the build menu", () -> (Byte) Phone.get(SCREEN + "buildMenu.menu.phase") == 2);
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        assertEquals("light homes: the zone tool", 10, Phone.get(CITY + "terrain.cursor.mode"));
        // OK then RIGHT lays two tiles. At $10 each, funds drop from 25,000 to 24,980.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.RIGHT);
        assertEquals("two tiles at $10", "$24,980", Phone.text(FUNDS));
        // Key 4 sets speed 0, so elapsed must stay the same across a one-second pause.
        Phone.key('4');
        Object elapsed = Phone.get(CITY + "session.clock.elapsed");
        Phone.pause(1000);
        assertEquals("speed 0 stops the clock", elapsed, Phone.get(CITY + "session.clock.elapsed"));
        // Key 6 gives speed 2. A month should take about 10 s, and the 12 s limit leaves slack for
        // polling.
        Phone.key('6');
        assertEquals(2, Phone.get(CITY + "session.clock.speed"));
        long start = System.currentTimeMillis();
        Phone.waitFor("a month", () -> "February".equals(Phone.text(MONTH)));
        assertTrue("a month takes 10 s at speed 2", System.currentTimeMillis() - start < 12000);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals("Back twice: no tool", 1, Phone.get(CITY + "terrain.cursor.mode"));
    }

    @Test
    public void d_quitFromTheGameMenu() {
        // Six DOWNs must land on category 6, Quit, and the assert checks this whatever category
        // the menu opened on. OK then returns to page 13.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the game menu", () -> (Byte) Phone.get(SCREEN + "gameMenu.menu.phase") == 2);
        for (int k = 0; k < 6; k++) {
            Phone.key(Phone.DOWN);
        }
        assertEquals("Quit (the last category)", 6, Phone.get(SCREEN + "gameMenu.menu.categories.selectedIndex"));
        Phone.key(Phone.FIRE);
        Phone.waitShown(13);
    }
}
