import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The city map, the monster, the funds dialog and its loans, played with the phone's keys (issues 13, 25). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameInputsTest {
    /**
     * The tests run in name order, so a_ runs first though written last. It leaves the city with a
     * loan paid in and the clock running for b_ to d_.
     */
    static final String CITY = "state.cityStart.", PAGE = "state.commands.pages.shownTask.", MODE = CITY + "session.mode.currentMode";

    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
        Phone.toMenu();
        Phone.newCity();
    }

    /** The class name of the object at a path (the game's objects come from the emulator's class loader). */
    static String kind(String path) {
        // Compared by name, because a class literal in the test would not be the same class as the
        // game's.
        Object o = Phone.get(path);
        return o == null ? null : o.getClass().getName();
    }

    /** Waits until the event mode of this tool (by its class) shows its popup of this class. */
    static void popup(String tool, String popup) {
        // All three must hold at once: the tool's mode, its popup's class, and phase 3 with the
        // popup fully shown.
        Phone.waitFor(tool, () -> tool.equals(kind(MODE)) && popup.equals(kind(PAGE + "modeMenu")) && (Integer) Phone.get(PAGE + "modeMenu.phase") == 3);
    }

    /** Key 0 opens the city map (pressed again if a month's end took it). */
    static void openMap() {
        Phone.waitFor("the city map", () -> {
            if (Phone.shown() == 38) {
                Phone.key('0');
                // A second between tries keeps one press from being sent twice before the map
                // appears.
                Phone.pause(1000);
            }
            return Phone.shown() == 42;
        });
    }

    @Test
    public void b_cityMapMovesItsMarkerAndJumpsTheView() {
        openMap();
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitShown(38);
        Object x0 = Phone.get(CITY + "terrain.cursor.cursorX");
        Phone.hold(Phone.RIGHT, 1000);   // an arrow held on the game page after the map's Back: the game goes on taking keys
        Phone.waitFor("the city's cursor to move", () -> !x0.equals(Phone.get(CITY + "terrain.cursor.cursorX")));
        openMap();
        Object x = Phone.get(PAGE + "view.selection.cursorX");
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        Object moved = Phone.get(PAGE + "view.selection.cursorX");
        assertNotEquals("the arrows move the marker", x, moved);
        Phone.key(Phone.FIRE);
        Phone.waitShown(38);
        assertEquals("OK jumps the city's cursor to the marker", moved, Phone.get(CITY + "terrain.cursor.cursorX"));
    }

    @Test
    public void c_monsterWalksAndEnds() {
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the game menu", () -> (Byte) Phone.get(PAGE + "gameMenu.menu.phase") == 2);
        // This key path starts the monster, and the test waits for its sprites next.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the monster's sprites", () -> Phone.get(PAGE + "cityView.monster.sprites") != null);
        // The position is kept as an "x,y" string, so one comparison covers both axes.
        String from = Phone.get(CITY + "session.placement.task.target.x") + "," + Phone.get(CITY + "session.placement.task.target.y");
        Phone.pause(2000);
        assertNotEquals("it walks", from, Phone.get(CITY + "session.placement.task.target.x") + "," + Phone.get(CITY + "session.placement.task.target.y"));
        Phone.waitFor("the monster to go", () -> Phone.get(CITY + "session.placement.task") == null);
        Object month = Phone.get(CITY + "session.clock.periods");
        // A change of month shows the clock runs again once the monster has gone.
        Phone.waitFor("the game to go on", () -> {
            if ("BudgetPanel".equals(kind(PAGE + "modeMenu"))) {
                Phone.key(Phone.FIRE);   // an award announced meanwhile (the loan's city grows): OK
            }
            return !month.equals(Phone.get(CITY + "session.clock.periods"));
        });
    }

    @Test
    public void d_theMonstersNewsShowsTheEventMarkerUntilStarIsPressed() {
        Phone.waitFor("the news popup", () -> {   // the ticker runs and takes the monster's story
            // * is pressed once a second until the news mode opens, because the ticker takes time
            // to pick up the story.
            Phone.key('*');
            Phone.pause(1000);
            return "PlaceTool".equals(kind(MODE));
        });
        popup("PlaceTool", "OverviewMenu");
        assertEquals("mode 1's text, in a city without goals too", "City news", Phone.text(PAGE + "modeMenu.popup.body.titleText"));
        Phone.waitFor("an important story", () -> (Integer) Phone.get(CITY + "session.tileMapper.importantCount") > 0);
        Phone.waitFor("the monster's story in the ticker", () -> java.util.stream.IntStream.range(0, (Integer) Phone.get("state.ticker.labelCount"))
                .anyMatch(i -> "A MONSTER WALKS INTO TOWN!".equals(Phone.text("state.ticker.labels." + i))));
        Phone.key(Phone.FIRE);
        Phone.waitFor("the marker", () -> !(Boolean) Phone.get(PAGE + "newsMarker.hidden"));
        Phone.key('*');
        Phone.waitFor("the marker to go", () -> (Boolean) Phone.get(PAGE + "newsMarker.hidden"));
    }

    /** Light homes from the build menu, dragged from {@code back} tiles up and left over about 60 x 60: dearer than $25,000. */
    static void dragZone(int back) {
        // The clock is stopped first, since a key sent as a month ends is not taken.
        GrowthTest.stopClock();
        Phone.waitFor("the build menu", () -> {   // (OK pressed as a month ends is not taken: again)
            if ((Byte) Phone.get(PAGE + "buildMenu.menu.phase") == 0) {
                Phone.key(Phone.FIRE);
                Phone.pause(1000);
            }
            return (Byte) Phone.get(PAGE + "buildMenu.menu.phase") == 2;
        });
        Phone.key(Phone.FIRE);   // light homes, then a zone dragged over about 60 x 60 tiles, dearer than the $25,000
        // back diagonal steps up and left set the start corner; 60 steps down and right then size
        // the zone.
        for (int k = 0; k < back; k++) {
            Phone.key(Phone.UP);
            Phone.key(Phone.LEFT);
        }
        Phone.key(Phone.FIRE);
        // About 60 x 60 light tiles at $10 each is about $36,000, more than the $25,000 a new city
        // has.
        for (int k = 0; k < 60; k++) {
            Phone.key(Phone.DOWN);
            Phone.key(Phone.RIGHT);
        }
        Phone.key(Phone.FIRE);
        // Placing more than the funds allow opens the funds dialog.
        popup("AdvisorTool", "ModeMenu");
    }

    /** The heading in the dialog's title bar, once its popup of this kind (ModeScreen: 0 a question, 1 a text, 2 the loans) shows. */
    static String dialog(int kind) {
        // The title is read only at phase 3, when the popup of the asked layout is fully shown.
        Phone.waitFor("the dialog " + kind, () -> Integer.valueOf(kind).equals(Phone.get(PAGE + "modeMenu.menu.layout")) && (Integer) Phone.get(PAGE + "modeMenu.phase") == 3);
        return Phone.text(PAGE + "modeMenu.menu.body.titleText");
    }

    @Test
    public void a_fundsDialogNoClosesItAndYesTakesALoan() {
        dragZone(30);
        assertEquals("Funds below zero", dialog(0));
        Phone.key(Phone.FIRE);   // No
        // Both the popup and any queued dialog must be gone before the next key.
        Phone.waitFor("the dialog to close", () -> Phone.get(PAGE + "modeMenu") == null && Phone.get(PAGE + "pendingDialog") == null);
        assertEquals("the zone is not bought", 25000, Phone.get(CITY + "session.budget.funds"));
        // Key 5 starts the clock that dragZone stopped, and a month passing proves it runs.
        Phone.key('5');
        Object month = Phone.get(CITY + "session.clock.periods");
        Phone.waitFor("the game to go on", () -> !month.equals(Phone.get(CITY + "session.clock.periods")));
        dragZone(60);
        // RIGHT moves from No to Yes.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);   // Yes: the zone is bought
        assertEquals("In debt", dialog(0));
        Phone.key(Phone.FIRE);   // Yes
        assertEquals("Loans", dialog(1));
        Phone.key(Phone.FIRE);
        dialog(2);
        assertEquals("the loans drawn over the popup's panel", Phone.get(PAGE + "modeMenu.menu.choicePanel"), Phone.get(PAGE + "modeMenu.menu.body.lastChild"));
        assertEquals("$10,000", Phone.text(PAGE + "modeMenu.menu.choicePanel.firstChild"));
        // Two presses move two loans on, from $10,000 to $50,000.
        Phone.key('*');
        Phone.key('*');
        assertEquals("* shows the next loan", "$50,000", Phone.text(PAGE + "modeMenu.menu.choicePanel.firstChild"));
        // Funds are read just before the loan is taken, so the sum checked below is exact.
        int funds = (Integer) Phone.get(CITY + "session.budget.funds");
        Phone.key(Phone.FIRE);   // Take it: the city out of debt for the tests after
        Phone.waitFor("the dialog to close", () -> Phone.get(PAGE + "modeMenu") == null);
        assertEquals("the loan is paid in", funds + 50000, Phone.get(CITY + "session.budget.funds"));
        // The clock is started again for the tests that follow.
        Phone.key('5');
    }
}
