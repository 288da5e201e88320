/*
 * Checks the Options page: rows changed with LEFT and RIGHT, settings kept across Phone.restart, a
 * corrupted store read as no save, a confirm page (kind 34) before progress is reset, and the
 * highlight bar's position. The tests share one phone and run in name order, each starting from
 * the state the previous one left.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Options (rows: sound, tips, language, reset progress): the settings go to RMS store "a1" and come back after a restart. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest {
    /**
     * Tips mode 0 means ask, per the assertions below.
     */
    private static final String SOUND = "state.sound.enabled", TIPS = "state.settings.mode";

    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
        Phone.toMenu();
    }

    /** Main menu -> Options (its third item without a saved city). */
    private static void openOptions() {
        Phone.waitShown(13);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitShown(18);
    }

    @Test
    public void a_soundAndTipsAreSavedAndKeptAfterARestart() throws Exception {
        openOptions();
        // LEFT on row 0 turns sound off. RIGHT on row 1 moves tips from 0 to 1.
        Phone.key(Phone.LEFT);
        assertEquals("sound off", false, Phone.get(SOUND));
        Phone.key(Phone.DOWN);
        Phone.key(Phone.RIGHT);
        assertEquals("tips on", 1, Phone.get(TIPS));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitShown(13);
        // The restart keeps the record stores, so the values read next come back from store a1.
        Phone.restart();
        assertEquals("language kept: the sound question comes first", 8, Phone.shown());
        assertEquals(false, Phone.get(SOUND));
        assertEquals(1, Phone.get(TIPS));
    }

    @Test
    public void b_aSpoiledSaveIsReadAsNoSave() throws Exception {
        // Corrupts the record a_ saved, so after the restart the game must fall back to its
        // defaults.
        Phone.spoil("a1");
        Phone.restart();
        assertEquals("no language saved: the language page again", 9, Phone.shown());
        assertEquals(true, Phone.get(SOUND));
        assertEquals(0, Phone.get(TIPS));
    }

    @Test
    public void c_resetProgressOnlyAfterItsConfirm() throws Exception {
        Phone.toMenu();
        openOptions();
        // Tips are set to 1 so the reset has something to undo. Two DOWNs then reach row 3, reset
        // progress.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitShown(34);
        // RIGHT_SOFT on the confirm page backs out without resetting. FIRE later confirms.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitShown(18);
        assertEquals("Back keeps everything", 1, Phone.get(TIPS));
        Phone.key(Phone.FIRE);
        Phone.waitShown(34);
        Phone.key(Phone.FIRE);
        Phone.waitShown(18);
        assertEquals("tips back to ask", 0, Phone.get(TIPS));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitShown(13);
        Phone.restart();
        assertEquals(8, Phone.shown());
        assertEquals(0, Phone.get(TIPS));
    }

    /** The highlight bar (ChoicePanel.highlightBar) lies under the row that has the focus, its value rows and its action rows. */
    @Test
    public void d_theRowWithTheFocusIsHighlighted() throws Exception {
        Phone.toMenu();
        openOptions();
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        assertHighlighted(2);
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        assertHighlighted(0);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitShown(13);
    }

    /**
     * The expected y is the list's y, plus the row's y, plus half the row's height, minus 10. For
     * example, a list at 40 with a row at 30 of height 20 gives 40 + 30 + 10 - 10 = 70.
     */
    private static void assertHighlighted(int row) {
        String page = "state.commands.pages.shownTask.", item = page + "itemList.items." + row + ".";
        assertEquals("shown", false, Phone.get(page + "choicePanel.highlightBar.disabled"));
        int y = (Short) Phone.get(page + "itemList.y") + (Short) Phone.get(item + "y") + (Short) Phone.get(item + "height") / 2 - 10;
        assertEquals("under row " + row, (short) y, Phone.get(page + "choicePanel.highlightBar.y"));
    }
}
