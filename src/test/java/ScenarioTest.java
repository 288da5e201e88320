import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Scenario 1 played from the main menu: lost when its six months run out without its goal, won when its town grows. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScenarioTest {
    static final String PAGE = "state.commands.pages.shownTask.", CITY = "state.cityStart.";

    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
        Phone.toMenu();
    }

    /** From the main menu: scenario k + 1 played from its goals, at the fast speed. */
    static void playScenario(int k) {
        FrontEndTest.open(1, 16);
        // RIGHT steps through the scenarios until the label starts with k + 1 and a slash, e.g.
        // "2/" for Crossroads.
        while (!Phone.text(PAGE + "script.objects.10").startsWith((k + 1) + "/")) {
            Phone.key(Phone.RIGHT);
        }
        Phone.key(Phone.LEFT_SOFT);
        // With a saved city, page 32 comes first; FIRE there goes on to the scenario.
        Phone.waitFor("the city", () -> Phone.shown() == 32 || Phone.shown() == 38);
        if (Phone.shown() == 32) {
            Phone.key(Phone.FIRE);   // the saved city is left for the scenario
        }
        Phone.waitShown(38);
        // The goals popup comes first.
        popup("CursorTool");
        assertEquals("the heading in the title bar", "Your goal", Phone.text(PAGE + "modeMenu.popup.body.titleText"));
        FrontEndTest.startScenario();
        Phone.key('6');
    }

    /** Waits, through the months, for the event mode of this class and its popup. */
    static void popup(String mode) {
        // Each wait lasts up to 20 s, so 8 waits give the mode about 160 s (several months) to
        // come; a timeout only starts another wait.
        for (int k = 0; k < 8 && !FrontEndTest.mode().equals(mode); k++) {
            try {
                Phone.waitFor(mode, () -> FrontEndTest.mode().equals(mode));
            } catch (AssertionError e) {
                // a month more
            }
        }
        assertEquals(mode, FrontEndTest.mode());
        Phone.waitFor("its popup", () -> Phone.get(PAGE + "modeMenu.popup") != null);
        // The popup is given time to open before keys go to it.
        Phone.pause(1500);
    }

    /** The goals panel's status line (the popup of modes 4-9). */
    static String goalsLine() {
        return Phone.text(PAGE + "modeMenu.popup.goals.title");
    }

    /** The lost popups, then the question "Restart the city?" answered by its line {@code down} (0: Yes, 1: No). */
    static void lose(int down) {
        popup("ActionScreen");
        assertEquals("Time is up: the goals are not met.", goalsLine());
        assertEquals("lost", (byte) 0, Phone.get(CITY + "playState.target.state"));
        Phone.key(Phone.FIRE);
        popup("MenuState");
        assertEquals("Time is up: First town is lost. Try it again?", Phone.text(PAGE + "modeMenu.popup.textList.items.0"));
        Phone.key(Phone.FIRE);
        Phone.waitFor("the question", () -> FrontEndTest.mode().equals("ZoneTool2"));
        // A pause so the question takes the keys; each DOWN moves one line from Yes.
        Phone.pause(1000);
        for (int i = 0; i < down; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
    }

    @Test
    public void a_itsSixMonthsRunOutWithoutTheGoalAndTheScenarioIsLostThenRestartedOrLeft() {
        playScenario(0);
        lose(0);                 // Yes: the city starts again, from its goals
        FrontEndTest.startScenario();
        // A restarted scenario starts again with 20000 in funds.
        assertEquals(20000, Phone.get(CITY + "session.budget.funds"));
        Phone.key('6');
        lose(1);                 // No: back to the main menu
        Phone.waitShown(13);
    }

    @Test
    public void b_homesAndIndustryBesideThePoweredTownGrowItToItsGoalAndTheWonChainRecordsTheWinInMode15() throws Exception {
        playScenario(0);
        // The clock stops while the zones are built.
        Phone.key('4');
        GrowthTest.build(0, 0, 120, 82, 123, 83);   // light homes beside the town's
        GrowthTest.build(0, 6, 131, 87, 132, 89);   // light industry beside its factory
        Phone.key('6');
        popup("PanTool");
        assertEquals("All goals are met!", goalsLine());
        assertTrue("the plant powers the homes", (Integer) Phone.get(CITY + "city.grid.buildingLists.0.head.value.supplied.0") > 0);
        Phone.key(Phone.FIRE);
        popup("ModeState");
        Phone.key(Phone.FIRE);
        popup("ModeType14");
        assertEquals("not recorded before mode 15", (byte) 2, Phone.get(CITY + "playState.target.state"));
        Phone.key(Phone.FIRE);
        popup("AdvisorTool");
        assertEquals("recorded", (byte) 1, Phone.get(CITY + "playState.target.state"));
        assertEquals("Scenario winner", Phone.text(PAGE + "modeMenu.popup.titleLabel"));
        // The restart and the menu read progress back from the store, so the checks below prove
        // the win was saved.
        Phone.restart();
        Phone.toMenu();
        assertTrue("scenario 1 won: the medium scenarios open", ((boolean[]) Phone.get(CITY + "playState.won"))[0]);
        assertTrue("the award Scenario winner", ((boolean[]) Phone.get("state.shared.achievements.unlocked"))[1]);
        assertFalse("no Clean power: the town's plant burns coal", ((boolean[]) Phone.get("state.shared.achievements.unlocked"))[16]);
    }

    /** The first commit's cheat: the code that turns cheats on, then the one that wins the goals in play. */
    static void winByCheat() {
        cheat("11232323");
    }

    static void cheat(String code) {
        for (char c : code.toCharArray()) {
            // Each digit is sent as its char code, as '4' and '6' are for the speed keys.
            Phone.key(c);
        }
        Phone.waitFor("the cheat entry to close", () -> !(Boolean) Phone.get("state.cheatEntry.active"));   // it takes every key until then
    }

    /** In mode 15, moves the city's cursor to (x, y), where OK places the building that the won goals give. */
    static void place(int x, int y) {
        Phone.waitFor("mode 15", () -> FrontEndTest.mode().equals("ResultMode"));
        GrowthTest.goTo(x, y);
        Phone.key(Phone.FIRE);
    }

    @Test
    public void c_crossroadsGoesOnToItsSecondGoalsAndEachWinGivesABuildingToPlace() {
        playScenario(1);          // Crossroads
        winByCheat();
        popup("PanTool");
        FrontEndTest.okTo("ModeState");
        FrontEndTest.okTo("ModeType14");
        FrontEndTest.okTo("ResultMode");
        place(127, 73);           // the Small park, beside the north road
        popup("ModeType16");
        assertEquals("Next goal: reach 1,500 people. You have 60 months more.", Phone.text(PAGE + "modeMenu.popup.textList.items.0"));
        assertEquals("the second goals run", (byte) 3, Phone.get(CITY + "playState.target.state"));
        assertFalse("not recorded after the first goals", ((boolean[]) Phone.get(CITY + "playState.won"))[1]);
        // Both are read at once; the second stage's start must equal the current period.
        assertEquals("the second stage's clock starts now", Phone.get(CITY + "session.clock.periods"), Phone.get(CITY + "playState.startTime"));
        FrontEndTest.okTo("StatusChecker");
        winByCheat();
        popup("RoadTool");
        assertEquals("the second goal", "1,500", Phone.text(PAGE + "modeMenu.popup.goals.extraLabel"));
        FrontEndTest.okTo("ModeType17");
        FrontEndTest.okTo("ResultMode");
        place(128, 70);           // the Stadium, beside the road too
        // The second win is recorded only after the Stadium is placed.
        Phone.waitFor("the win recorded", () -> (Byte) Phone.get(CITY + "playState.target.state") == 1);
        assertTrue("scenario 2 won", ((boolean[]) Phone.get(CITY + "playState.won"))[1]);
    }

    @Test
    public void d_factoryTownOpenedByTheCheatGrowsFromHomesBesideItsRoadAsItsPlantPowersThem() throws Exception {
        // A restart returns to the first page; progress stays in the store.
        Phone.restart();
        Phone.toMenu();
        // Scenario 5 is locked until this cheat opens every scenario.
        cheat("11231793");                          // the code that opens every scenario
        playScenario(4);                            // Factory town: shops and industry, no homes
        Phone.key('4');
        GrowthTest.build(0, 0, 129, 85, 132, 88);   // light homes beside the east-west road
        Phone.key('6');
        // Up to 4 pauses of 15 s, ending as soon as the homes take people.
        for (int k = 0; k < 4 && GrowthTest.zone(0, "population") == 0; k++) {
            Phone.pause(15000);
        }
        assertTrue("the homes take people", GrowthTest.zone(0, "population") > 0);
    }

    @Test
    public void e_riversideWonWithNoNewAwardAndNoBuildingToPlaceGoesBackToPlayWithItsInfoBar() throws Exception {
        Phone.restart();
        Phone.toMenu();
        playScenario(2);          // Riverside: easy, so no award is new after scenario 1's
        winByCheat();
        popup("PanTool");
        FrontEndTest.okTo("ModeState");
        FrontEndTest.okTo("ModeType14");
        FrontEndTest.okTo("StatusChecker");
        assertEquals("recorded", (byte) 1, Phone.get(CITY + "playState.target.state"));
        assertEquals("the info bar is back", false, Phone.get(PAGE + "infoPanel.panel.barSprite.hidden"));
    }
}
