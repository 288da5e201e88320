import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The city map, the monster, the funds dialog and the scenario end popups, played with the phone's keys (issue 13). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameInputsTest {
    static final String CITY = "state.cityStart.", PAGE = "state.keyMap.view.finishedTask.", MODE = CITY + "session.mode.currentMode";

    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
        Phone.toMenu();
        Phone.newCity();
    }

    /** The class name of the object at a path (the game's objects come from the emulator's class loader). */
    static String kind(String path) {
        Object o = Phone.get(path);
        return o == null ? null : o.getClass().getName();
    }

    /** Waits for the event mode's popup of this type (the tool's getType, by its class) and presses OK on it. */
    static void popup(String tool, String popup) {
        Phone.waitFor(tool, () -> tool.equals(kind(MODE)) && popup.equals(kind(PAGE + "activeTool")) && (Integer) Phone.get(PAGE + "activeTool.phase") == 3);
    }

    @Test
    public void a_cityMapMovesItsMarkerAndJumpsTheView() {
        Phone.key('0');
        Phone.waitShown(42);
        Object x = Phone.get(PAGE + "view.selection.cursorX");
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        Object moved = Phone.get(PAGE + "view.selection.cursorX");
        assertNotEquals("the arrows move the marker", x, moved);
        Phone.key(Phone.FIRE);
        Phone.waitShown(38);
        assertEquals("OK jumps the city's cursor to the marker", moved, Phone.get(CITY + "terrain.cursor.cursorX"));
        Phone.key('0');
        Phone.waitShown(42);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitShown(38);
    }

    @Test
    public void b_monsterWalksAndEnds() {
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the game menu", () -> (Byte) Phone.get(PAGE + "transitMenu.menu.phase") == 2);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the monster's sprites", () -> Phone.get(PAGE + "sidePanel.minimap.model") != null);
        String from = Phone.get(CITY + "session.timers.task.target.originX") + "," + Phone.get(CITY + "session.timers.task.target.originY");
        Phone.pause(2000);
        assertNotEquals("it walks", from, Phone.get(CITY + "session.timers.task.target.originX") + "," + Phone.get(CITY + "session.timers.task.target.originY"));
        Phone.waitFor("the monster to go", () -> Phone.get(CITY + "session.timers.task") == null);
        Object month = Phone.get(CITY + "session.clock.periods");
        Phone.waitFor("the game to go on", () -> !month.equals(Phone.get(CITY + "session.clock.periods")));
    }

    @Test
    public void c_fundsDialogShowsItsTextsAndOkClosesIt() {
        for (int k = 0; Phone.get(PAGE + "activeTool") == null; k++) {
            assertNotEquals("the dialog by the ninth plant", 9, k);
            Phone.waitFor("the build menu", () -> {   // (OK at a month's end waits for it: again)
                if ((Byte) Phone.get(PAGE + "buildMenu.menu.phase") == 0) {
                    Phone.key(Phone.FIRE);
                    Phone.pause(1000);
                }
                return (Byte) Phone.get(PAGE + "buildMenu.menu.phase") == 2;
            });
            if (k == 0) {
                Phone.key(Phone.DOWN);   // the power tab: a coal power plant, $3,000
            }
            Phone.key(Phone.FIRE);
            Phone.key(Phone.FIRE);
            Phone.pause(500);
            Phone.key(Phone.DOWN);
            Phone.key(Phone.DOWN);
            Phone.key(Phone.DOWN);
        }
        popup("AdvisorTool", "ModeMenu");
        assertEquals("Funds below zero", Phone.text(PAGE + "activeTool.menu.body.labelView"));
        Phone.key(Phone.FIRE);   // No: the build is taken back
        Phone.waitFor("the dialog to close", () -> !"ModeMenu".equals(kind(PAGE + "activeTool")));
        Phone.waitFor("the next question", () -> Phone.get(PAGE + "pendingDialog") != null);
        Phone.key(Phone.FIRE);   // Keep playing? Yes
        Phone.waitFor("the game to go on", () -> Phone.get(PAGE + "pendingDialog") == null);
        assertFalse("the build was taken back", Phone.text(PAGE + "pane.panel.mapLayer").startsWith("$-"));
    }

    /** From the main menu: the first scenario, tips No, its opening popups closed; then the cheat keys 1123 and code. */
    static void scenario(String code) {
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the scenario page", () -> {   // on the way: the saved city's overwrite question (32), tips (35: No)
            if (Phone.shown() == 32) {
                Phone.key(Phone.FIRE);
            } else if (Phone.shown() == 35) {
                Phone.key(Phone.RIGHT);
                Phone.key(Phone.FIRE);
            }
            return Phone.shown() == 16;
        });
        Phone.key(Phone.FIRE);
        Phone.waitShown(38);
        Phone.waitFor("the opening popups", () -> {
            Phone.pause(1500);
            if (Phone.get(PAGE + "activeTool") == null) {
                return true;
            }
            Phone.key(Phone.FIRE);
            return false;
        });
        for (char c : ("1123" + code).toCharArray()) {
            Phone.key(c);
        }
    }

    @Test
    public void d_scenarioLostAsksToRestartAndNoLeaves() {
        Phone.quit();
        scenario("4545");
        popup("ActionScreen", "ChoiceMenu");
        Phone.key(Phone.FIRE);
        popup("MenuState", "BudgetPanel");
        Phone.key(Phone.FIRE);
        Phone.waitFor("the question", () -> "ZoneTool2".equals(kind(MODE)) && Phone.get(PAGE + "pendingDialog.actor.list") != null);
        assertEquals("The city goes back to how it started.", Phone.text(PAGE + "pendingDialog.actor.header.items.0"));
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);   // No
        Phone.waitShown(13);
    }

    @Test
    public void e_scenarioWonShowsItsPopupsToTheNews() {
        scenario("2323");
        popup("PanTool", "BudgetPanel");
        Phone.key(Phone.FIRE);
        popup("ModeState", "BudgetPanel");
        Phone.key(Phone.FIRE);
        popup("ModeType14", "ListMenu");
        assertEquals("In the news", Phone.text(PAGE + "activeTool.actor.body.mainBox"));
        assertNotNull(Phone.get(PAGE + "activeTool.actor.list"));
    }
}
