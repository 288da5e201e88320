import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The city grows (issue 14): a town joined by road to power and water develops, a service covers it, the bulldozer clears;
 * cars drive its roads and the crossers cross the map (issue 24).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GrowthTest {
    /**
     * Every path starts at the city's state; FUNDS is the cash the build tests check against after
     * each build.
     */
    static final String CITY = "state.cityStart.", CURSOR = CITY + "terrain.cursor.", FUNDS = CITY + "session.budget.funds";
    /**
     * ZONE + kind reaches a kind's list of zone blocks (0 homes, 1 shops, 2 industry, by the
     * messages below); SIGNAL + 5 is the level the police test reads.
     */
    static final String ZONE = CITY + "city.grid.buildingLists.", SIGNAL = CITY + "city.map.signals.levels.";

    /** A new city whose lake (if any) lies away from the town's tiles, x 112..128, y 80..92. */
    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
        Phone.toMenu();
        Phone.newCity();
        // Each pass quits to the menu and starts another city, whose map is random again, until no
        // water lies where the tests build.
        while (lakeNearTheTown()) {
            Phone.quit();
            Phone.key(Phone.FIRE);
            Phone.waitShown(33);
            Phone.key(Phone.FIRE);
            Phone.waitShown(38);
        }
    }

    /** Water (its map is random) where this test or the tutorial builds. */
    static boolean lakeNearTheTown() {
        for (int y = 80; y <= 92; y++) {
            for (int x = 112; x <= 134; x++) {
                // Tiles are stored row by row, 252 to a row, with the kind in the high byte: tile
                // (120, 86) is index 120 + 252 * 86 = 21792.
                int kind = (Short) Phone.get(CITY + "terrain.tiles." + (x + 252 * y)) >> 8 & 0xff;
                if (kind == 0x27 || kind == 0x67) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Speed 0 ('4'), pressed again until taken: a key is not taken while the month's end is being run. */
    static void stopClock() {
        // The key is pressed again on every poll, so a press that is not taken during a month's
        // end is retried.
        Phone.waitFor("the clock to stop", () -> {
            Phone.key('4');
            return (Integer) Phone.get(CITY + "session.clock.speed") == 0;
        });
    }

    /** Moves the cursor to the tile (x, y): left and right step x, up and down step y. */
    static void goTo(int x, int y) {
        // x is reached first, then y; the cursor is read again after every key, so each key moves
        // it one tile.
        for (int at; (at = (Integer) Phone.get(CURSOR + "cursorX")) != x; ) {
            Phone.key(at < x ? Phone.RIGHT : Phone.LEFT);
        }
        for (int at; (at = (Integer) Phone.get(CURSOR + "cursorY")) != y; ) {
            Phone.key(at < y ? Phone.DOWN : Phone.UP);
        }
    }

    /** Takes the build menu's tool (tab, item) and uses it at (x, y), or drags it from there to (x1, y1). */
    static void build(int tab, int item, int x, int y, int... to) {
        String menu = "state.commands.pages.shownTask.buildMenu.menu.";
        Phone.key(Phone.FIRE);
        Phone.waitFor("the build menu", () -> (Byte) Phone.get(menu + "phase") == 2);
        // Each key moves the selection one place, so the count is kept here rather than read back.
        for (int k = (Integer) Phone.get(menu + "categories.selectedIndex"); k != tab; k += tab > k ? 1 : -1) {
            Phone.key(tab > k ? Phone.DOWN : Phone.UP);
        }
        for (int k = (Integer) Phone.get(menu + "itemLists." + tab + ".selectedIndex"); k != item; k += item > k ? 1 : -1) {
            Phone.key(item > k ? Phone.RIGHT : Phone.LEFT);   // (each tab's row keeps the tool last taken)
        }
        Phone.key(Phone.FIRE);
        goTo(x, y);
        Phone.key(Phone.FIRE);
        // Only to[0] and to[1] are read; giving the start tile again drags over that one tile.
        if (to.length > 0) {
            goTo(to[0], to[1]);
            Phone.key(Phone.FIRE);
        }
    }

    static boolean hasPolice() {
        String all = CITY + "city.map.allBuildings.";
        for (int k = 0; k < (Integer) Phone.get(all + "size"); k++) {
            if ((Byte) Phone.get(all + "elements." + k + ".type") == 95) {
                return true;
            }
        }
        return false;
    }

    static int zone(int kind, String field) {
        return (Integer) Phone.get(ZONE + kind + ".head.value." + field);
    }

    @Test
    public void a_aTownJoinedByRoadToPowerAndWaterGrowsHomesShopsAndIndustry() {
        for (int type = 1; type <= 30; type++) {
            int[] row = (int[]) Phone.get(CITY + "buildingTypes.typeRows." + (type - 1) + ".items");
            // For example, a building with row[1] = 2 and row[19] = 1 must hold 90 * 1 * 2 * 2 =
            // 360 people.
            assertEquals("zone building " + type + ": 90 people a tile a level", 90 * row[19] * row[1] * row[1], row[2]);
        }
        // The clock stops, so no month's end changes the funds before the check below.
        Phone.key('4');
        build(1, 0, 126, 84);                       // coal power plant: 125..127 x 83..85
        build(1, 4, 127, 86);                       // water pump
        build(2, 0, 126, 86, 114, 86);              // a road along y 86
        build(0, 0, 114, 85, 117, 82);              // homes, shops and industry beside it
        build(0, 3, 118, 85, 121, 82);
        build(0, 6, 114, 87, 117, 90);
        build(0, 5, 118, 87, 121, 90);              // dense shops beside the light ones
        // One term for each build above, in order, with the three light blocks at 160 each: 20450
        // left.
        assertEquals(25000 - 3000 - 300 - 130 - 3 * 160 - 640, Phone.get(FUNDS));
        Phone.key('6');
        Phone.waitFor("the homes to take people", () -> zone(0, "population") > 0);
        Phone.waitFor("the shops and the industry to employ them", () -> zone(1, "population") > 0 && zone(2, "population") > 0);
        // The shops list's second node is the other shops block, so the light and the dense shops
        // must both employ.
        Phone.waitFor("both shops blocks to take workers", () -> (Integer) Phone.get(ZONE + "1.head.next.value.population") > 0);
        Phone.waitFor("a home built", () -> zone(0, "buildings.list.size") > 0);
        Phone.waitFor("a factory built", () -> zone(2, "buildings.list.size") > 0);
        assertTrue("the residents are housed", zone(0, "targetPopulation") > 0);
    }

    /** Zone cells beside a road that the blocks have claimed (Building.claimed). */
    static int claims() {
        int n = 0;
        for (int kind = 0; kind < 3; kind++) {
            // The list is walked by its .next links until one reads null, as the probe returns for
            // an unset link.
            for (String node = ZONE + kind + ".head"; Phone.get(node) != null; node += ".next") {
                for (int word : (int[]) Phone.get(node + ".value.claimed.words")) {
                    n += Integer.bitCount(word);
                }
            }
        }
        return n;
    }

    @Test
    public void a_bTheTownContinuedKeepsItsRoadsClaimsAndGrowsOn() {
        stopClock();
        // Read with the clock stopped, so the city does not change between these reads and the
        // quit.
        int claims = claims(), homes = zone(0, "targetPopulation");
        assertTrue(claims > 0);
        Phone.quit();
        // The city is opened again after the quit; its claims must come back unchanged.
        FrontEndTest.open(2, 38);
        assertEquals("the claims kept", claims, claims());
        Phone.key('6');
        Phone.waitFor("the homes to grow on", () -> zone(0, "targetPopulation") > homes);
    }

    @Test
    public void b_aPoliceStationBesideTheRoadCoversTheZonesAndRaisesTheLandValue() {
        assertEquals("no safety yet", 0, Phone.get(SIGNAL + 5));
        int score = zone(0, "score");
        build(3, 0, 122, 84);                        // 122..123 x 84..85, beside the road
        int month = (Integer) Phone.get(CITY + "session.clock.periods");
        // More than one step past the reading, so at least one whole month's end runs with the
        // station standing.
        Phone.waitFor("the month's end", () -> (Integer) Phone.get(CITY + "session.clock.periods") > month + 1);
        assertTrue("the zones are covered", (Integer) Phone.get(SIGNAL + 5) > 0);
        assertTrue("the homes' land value rose", zone(0, "score") > score);
    }

    @Test
    public void c_theBulldozerClearsARoadTileAndABuildingAndCharges() {
        stopClock();
        int funds = (Integer) Phone.get(FUNDS);
        // A drag from a tile to itself clears just that tile.
        build(8, 0, 120, 86, 120, 86);
        // The high byte of a tile holds its kind; that kind must no longer be the road's.
        assertFalse("the road tile is gone", ((Short) Phone.get(CITY + "terrain.tiles." + (120 + 252 * 86)) & 0xff00) == 0xa600);
        assertEquals("$5 a road tile", funds - 5, Phone.get(FUNDS));
        assertTrue("a police station stands", hasPolice());
        // One tile of the station clears all four of 122..123 x 84..85: 4 * $5 = $20.
        build(8, 0, 123, 85, 123, 85);
        assertEquals("$5 a tile of the station", funds - 5 - 20, Phone.get(FUNDS));
        Phone.key('6');
        Phone.waitFor("the police station to come down", () -> !hasPolice());
    }

    @Test
    public void d_carsDriveTheRoadsAndTheCrossersCrossTheMap() {
        String units = CITY + "session.units.", car = units + "units.0.", streak = units + "crossers.entries.4.";
        // Runs after the earlier tests (name order), on the city and roads they built.
        Phone.waitFor("a car on the road", () -> (Integer) Phone.get(units + "size") > 0);
        String at = Phone.get(car + "posX") + "," + Phone.get(car + "posY");
        Phone.waitFor("the car to drive on", () -> !at.equals(Phone.get(car + "posX") + "," + Phone.get(car + "posY")));
        Phone.waitFor("the five crossers", () -> (Integer) Phone.get(units + "crossers.count") == 5);
        assertEquals("SkyStreak", Phone.get(units + "crossers.entries.4").getClass().getName());
        short y = (Short) Phone.get(streak + "posY");
        // Any change of y is accepted, whichever way the streak crosses.
        Phone.waitFor("the streak to cross", () -> (Short) Phone.get(streak + "posY") != y);
        Phone.waitFor("its frames", () -> Phone.get(streak + "pather.sprite.tiles") != null);
    }
}
