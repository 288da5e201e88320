/*
 * Walks the main menu's pages and the save-and-continue path, with one booted phone shared by
 * tests run in name order. open steps from the menu's remembered item to a page. startScenario and
 * okTo press OK through a scenario's popups until a given mode comes. roads counts road tiles in
 * the terrain. Order matters: b_ saves a city that bb_ continues twice, and c_ replaces that city
 * with a scenario before the later pages are checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The front-end pages of the main menu (scenarios, awards, more games) and the saved city that Continue loads. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontEndTest {
    static final String PAGE = "state.commands.pages.shownTask.", MENU = PAGE + "itemList.", CITY = "state.cityStart.";

    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
        Phone.toMenu();
    }

    /** The commands of the main menu's items, top down. */
    static String menu() {
        // Joins each item's command number with spaces, so a whole menu compares as one string.
        // For example, seven items give "17 18 -21 23 -19 -27 -23".
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < (Integer) Phone.get(MENU + "itemCount"); k++) {
            b.append(k == 0 ? "" : " ").append(Phone.get(MENU + "items." + k + ".command"));
        }
        return b.toString();
    }

    /** From the main menu (it keeps the item it left) to its item k. */
    static void open(int k, int kind) {
        // Steps from the remembered selection toward k one key at a time, pressing DOWN while
        // below it and UP while above it.
        for (int i = (Integer) Phone.get(MENU + "selectedIndex"); i != k; i += i < k ? 1 : -1) {
            Phone.key(i < k ? Phone.DOWN : Phone.UP);
        }
        Phone.key(Phone.FIRE);
        Phone.waitFor("the page", () -> Phone.shown() == kind || Phone.shown() == 35);
        // Page 35 can come first instead of the wanted page. RIGHT then OK answer it, and the wait
        // below goes on to kind.
        if (Phone.shown() == 35) {
            Phone.key(Phone.RIGHT);   // the tutorial first, before a scenario is played? No
            Phone.key(Phone.FIRE);
        }
        Phone.waitShown(kind);
    }

    /** The popup mode of the game shown (its class), e.g. CursorTool: a scenario's goals. */
    static String mode() {
        Object mode = Phone.get(CITY + "session.mode.currentMode");
        // Returns an empty string when no mode is set, so the equals checks in okTo and
        // startScenario never meet null.
        return mode == null ? "" : mode.getClass().getName();   // none while a city starts (again)
    }

    /** A scenario begins with its goals (the popup of mode 11, then its next pages): OK on each, then the city plays. */
    static void startScenario() {
        Phone.waitShown(38);
        Phone.waitFor("the goals", () -> mode().equals("CursorTool"));
        okTo("StatusChecker");
    }

    /** OK on each popup, once it is shown, until the event mode of this class comes (a key pressed as a month ends is not taken). */
    static void okTo(String mode) {
        Phone.waitFor(mode, () -> {
            // OK is pressed only while some other popup is fully shown (phase 3). The half-second
            // pause lets the next popup arrive before the next check.
            if (!mode().equals(mode) && Integer.valueOf(3).equals(Phone.get(PAGE + "modeMenu.phase"))) {
                Phone.key(Phone.FIRE);
            }
            Phone.pause(500);
            return mode().equals(mode);
        });
    }

    @Test
    public void a_theMainMenuOffersItsPagesAndContinueOnlyWithASavedCity() {
        assertEquals("new city, scenarios, options, awards, about, more games, exit", "17 18 -21 23 -19 -27 -23", menu());
    }

    @Test
    public void b_aCityLeftForTheMenuIsSavedAndContinuedAfterARestart() throws Exception {
        Phone.newCity();
        Phone.key(Phone.FIRE);
        Phone.waitFor("the build menu", () -> (Byte) Phone.get(PAGE + "buildMenu.menu.phase") == 2);
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.RIGHT);
        // After a zone is laid, the left soft key is pressed. Funds, period, terrain seed and the
        // first zone list's size are then noted, to be matched after the restart.
        Phone.key(Phone.LEFT_SOFT);
        Object funds = Phone.get(CITY + "session.budget.funds"), month = Phone.get(CITY + "session.clock.periods");
        Object seed = Phone.get(CITY + "terrain.seed"), zones = Phone.get(CITY + "city.grid.buildingCursors.0.list.size");
        Phone.quit();
        assertEquals("Continue (-81) after New city", "17 18 -81 -21 23 -19 -27 -23", menu());
        // Restart boots the phone again, so only saved state survives. Item 2 is now Continue,
        // which opens page 38.
        Phone.restart();
        Phone.toMenu();
        open(2, 38);
        assertEquals(funds, Phone.get(CITY + "session.budget.funds"));
        assertEquals(month, Phone.get(CITY + "session.clock.periods"));
        assertEquals(seed, Phone.get(CITY + "terrain.seed"));
        assertEquals(zones, Phone.get(CITY + "city.grid.buildingCursors.0.list.size"));
    }

    /** Built road tiles (kind 0xA6) of the city shown. */
    static int roads() {
        int n = 0;
        for (short tile : (short[]) Phone.get(CITY + "terrain.tiles")) {
            // The tile's high byte holds its kind, and 0xA6 there marks a road.
            n += (tile & 0xff00) == 0xa600 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void bb_aRoadIsStillBuiltAfterASecondContinue() {
        // The clock is stopped so that no month's end takes the keys below.
        GrowthTest.stopClock();
        BuildRulesTest.takeTool(0, 0);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);   // a tile of homes under the road: a block with no free cell when the city is continued
        // Tab 2, item 0, then OK, five RIGHTs and OK drag a road over six tiles, hence at least
        // six road tiles are expected.
        BuildRulesTest.takeTool(2, 0);
        Phone.key(Phone.FIRE);
        for (int k = 0; k < 5; k++) {
            Phone.key(Phone.RIGHT);
        }
        Phone.key(Phone.FIRE);
        int roads = roads();
        assertTrue("a road laid", roads >= 6);
        // Quits and continues twice, and the count must survive both reloads.
        for (int k = 0; k < 2; k++) {
            Phone.quit();
            open(2, 38);
        }
        assertEquals(roads, roads());
    }

    @Test
    public void c_aScenarioStartsFromItsCarouselOverTheSavedCityAndIsContinuedThere() {
        Phone.quit();
        open(1, 16);
        assertEquals("the bonus scenario unlisted until the others are won", "1/8", Phone.text(PAGE + "script.objects.10"));
        assertEquals("Easy", Phone.text(PAGE + "difficultyText"));
        // Three RIGHTs reach the medium entry at index 3, whose command 0 gives no Play. Three
        // LEFTs return to the first scenario.
        for (int k = 0; k < 3; k++) {
            Phone.key(Phone.RIGHT);
        }
        assertEquals("Medium", Phone.text(PAGE + "difficultyText"));
        assertEquals("locked until an easy one is won: no Play", (short) 0, Phone.get(PAGE + "scenarios.items.3.command"));
        for (int k = 0; k < 3; k++) {
            Phone.key(Phone.LEFT);
        }
        // The left soft key, then OK on page 32, start the first scenario.
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitShown(32);
        Phone.key(Phone.FIRE);
        startScenario();
        assertEquals("a scenario", (byte) 1, Phone.get(CITY + "loadType"));
        assertEquals(0, Phone.get(CITY + "playState.target.selectedIndex"));
        assertEquals("its funds", 20000, Phone.get(CITY + "session.budget.funds"));
        Phone.quit();
        // Starting the scenario dropped the saved free city, so Continue's -81 is missing from the
        // menu.
        assertEquals("no free city saved: no Continue", "17 18 -21 23 -19 -27 -23", menu());
        open(1, 16);
        // Back on the carousel the saved mark shows, and OK continues the scenario on target 0.
        assertFalse("the saved-game mark", (Boolean) Phone.get(PAGE + "savedMark.hidden"));
        Phone.key(Phone.FIRE);
        Phone.waitShown(38);
        assertEquals(0, Phone.get(CITY + "playState.target.selectedIndex"));
        Phone.quit();
    }

    @Test
    public void d_awardsShowTheirSummaryThenTheList() {
        open(3, 17);
        // Awards open on their summary tab at index 1. LEFT moves to the list of 20.
        assertEquals("summary first", 1, Phone.get(PAGE + "tabs.selectedIndex"));
        assertEquals("no award: the lowest rating", "Poor", Phone.text(PAGE + "script.objects.11"));
        Phone.key(Phone.LEFT);
        assertEquals("the 20 awards", 20, Phone.get(PAGE + "model.itemCount"));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitShown(13);
    }

    @Test
    public void e_moreGamesLinksEndInTheMessageWithoutTheBrowser() {
        open(5, 22);
        assertEquals("Harbour Builder", Phone.text(PAGE + "script.objects.11.firstChild"));
        // RIGHT then LEFT return to the first link and fill primaryUrl. OK goes through pages 24
        // and 37 while the MIDlet keeps running, then two Backs return to the menu.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.LEFT);
        assertEquals("its link, its parameters once", "http://games.example.com/harbour?ctx=mnu&lng=cs", Phone.text("state.links.primaryUrl"));
        Phone.key(Phone.FIRE);
        Phone.waitShown(24);
        Phone.key(Phone.FIRE);
        Phone.waitShown(37);
        assertTrue("Browser-Launch-Enabled 0: the game runs on", Phone.running());
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitShown(22);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitShown(13);
    }

    @Test
    public void f_aScenarioWonUnlocksTheNextCategory() {
        // These keys are typed on the main menu before the scenarios are opened. Afterwards the
        // medium entry at index 3 carries command 22 and shows the won mark.
        for (char c : "11231793".toCharArray()) {
            Phone.key(c);
        }
        open(1, 16);
        for (int k = 0; k < 3; k++) {
            Phone.key(Phone.RIGHT);
        }
        assertEquals("playable", (short) 22, Phone.get(PAGE + "scenarios.items.3.command"));
        assertFalse("the won mark", (Boolean) Phone.get(PAGE + "wonMark.hidden"));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitShown(13);
    }
}
