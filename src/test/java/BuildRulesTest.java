/*
 * Drives one new city with the phone's keys and checks what building costs: the amount held in the
 * budget's pendingCost, the funds, and the cursor mode left after Back. The tests share the city
 * booted once in boot and run in name order (a_, b_, c_). Each test must therefore leave no tool
 * taken and nothing pending for the next one. c_ ends by starting a fresh city through the menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules building rests on: what tools cost, where a building may stand, and a new city after quitting. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BuildRulesTest {
    /**
     * These are dotted paths into the game's state, read with Phone.get. BUDGET is a prefix that
     * gets a field name such as funds or pendingCost appended.
     */
    static final String BUDGET = "state.cityStart.session.budget.", MODE = "state.cityStart.terrain.cursor.mode";
    static final String MENU = "state.commands.pages.shownTask.buildMenu.menu.";

    /**
     * Runs once for the whole class, so every test below works on this one city in the order its
     * method name fixes.
     */
    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
        Phone.toMenu();
        Phone.newCity();
    }

    /** OK opens the build menu on the tab it last showed; moves to the tool (tab, item) and takes it. */
    static void takeTool(int tab, int item) {
        Phone.key(Phone.FIRE);
        // The menu takes keys only once it reaches phase 2. Keys sent earlier would act on the map
        // instead.
        Phone.waitFor("the build menu", () -> (Byte) Phone.get(MENU + "phase") == 2);
        // Steps the tab one key at a time from wherever the menu was left. For example, going from
        // tab 3 to tab 0 presses UP three times, and DOWN is pressed when the target lies below.
        for (int k = (Integer) Phone.get(MENU + "categories.selectedIndex"); k != tab; k += tab > k ? 1 : -1) {
            Phone.key(tab > k ? Phone.DOWN : Phone.UP);
        }
        // Counts items from the row's first item with RIGHT, so this expects the row to start at
        // item 0. GrowthTest.build reads the row's selectedIndex instead.
        for (int k = 0; k < item; k++) {
            Phone.key(Phone.RIGHT);
        }
        Phone.key(Phone.FIRE);
    }

    @Test
    public void a_zonesCostByDensityPerTileAndBackGivesTheMoneyBack() {
        takeTool(0, 0);
        // The first OK places one tile of the zone, so pendingCost holds one tile's price of 10.
        Phone.key(Phone.FIRE);
        assertEquals("a tile of light homes", 10, Phone.get(BUDGET + "pendingCost"));
        // Back drops the pending zone. The second Back leaves the tool before the next one is
        // taken.
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals("Back drops the zone", 0, Phone.get(BUDGET + "pendingCost"));
        Phone.key(Phone.RIGHT_SOFT);
        takeTool(0, 2);
        Phone.key(Phone.FIRE);
        // OK then RIGHT drags over two tiles of item 2, and 80 in all makes 40 a tile.
        Phone.key(Phone.RIGHT);
        assertEquals("two tiles of dense homes", 80, Phone.get(BUDGET + "pendingCost"));
        Phone.key(Phone.RIGHT_SOFT);
        // Two Backs drop the zone and then leave the tool, so the next test starts at mode 1 with
        // nothing held.
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.get(BUDGET + "pendingCost"));
        assertEquals("no tool", 1, Phone.get(MODE));
    }

    @Test
    public void b_aBuildingHoldsItsPriceAndNeedsARoadBesideIt() {
        // Tab 3, item 0 sets mode 8 and holds the whole price as soon as the tool is taken, before
        // any tile is chosen.
        takeTool(3, 0);
        assertEquals("police station", 8, Phone.get(MODE));
        assertEquals("its price is held", 500, Phone.get(BUDGET + "pendingCost"));
        // OK with no road beside the site builds nothing, so funds stay at the starting 25000.
        Phone.key(Phone.FIRE);
        assertEquals("no road beside it: not built", 25000, Phone.get(BUDGET + "funds"));
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals("Back gives the price back", 0, Phone.get(BUDGET + "pendingCost"));
        assertEquals(1, Phone.get(MODE));
    }

    @Test
    public void c_aCityLeftByQuitIsNotCarriedIntoTheNextNewCity() {
        // Key 6 sets a running speed so the clock can reach its first period before quitting.
        Phone.key('6');
        Phone.waitFor("a month", () -> (Integer) Phone.get("state.cityStart.session.clock.periods") == 1);
        // Quits to the menu, then two OKs start a new city. The waits on pages 33 and 38 keep keys
        // from landing while pages change.
        Phone.quit();
        Phone.key(Phone.FIRE);
        Phone.waitShown(33);
        Phone.key(Phone.FIRE);
        Phone.waitShown(38);
        // Each value must be back at a new city's start rather than carried over from the quit
        // city: full funds, nothing held, period 0 and speed 1.
        assertEquals(25000, Phone.get(BUDGET + "funds"));
        assertEquals(0, Phone.get(BUDGET + "pendingCost"));
        assertEquals(0, Phone.get("state.cityStart.session.clock.periods"));
        assertEquals("the normal speed", 1, Phone.get("state.cityStart.session.clock.speed"));
    }
}
