/*
 * Drives the main menu with Phone's key presses and checks the selected index and the page kind
 * shown after each move. Both tests share one booted phone and run in name order, so b_ starts
 * where a_ left the selection, at index 2, and two DOWN presses take it to index 4.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu with the phone's keys: up/down move, OK (left soft key or FIRE) opens, Back (right soft key) returns. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    private static final String SELECTED = "state.commands.pages.shownTask.itemList.selectedIndex";

    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
        Phone.toMenu();
    }

    @Test
    public void a_keysMoveOpenAndGoBack() {
        assertEquals(0, Phone.get(SELECTED));
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        // Three DOWNs from 0 reach 3, and one UP comes back to 2, so both directions are exercised
        // before the check.
        Phone.key(Phone.UP);
        assertEquals("Options", 2, Phone.get(SELECTED));
        Phone.key(Phone.FIRE);
        Phone.waitShown(18);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitShown(13);
        assertEquals("back on the item it left", 2, Phone.get(SELECTED));
    }

    @Test
    public void b_aboutOpensAndGoesBack() {
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        assertEquals("About", 4, Phone.get(SELECTED));
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitShown(15);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitShown(13);
    }
}
