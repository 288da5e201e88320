/*
 * Drives the emulated phone through the start pages under an English default locale, then restarts
 * it to check that the chosen language was kept. The tests run in name order because the second
 * one relies on the language saved by the first.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start, as a player runs it on a phone whose locale the game does not know ("en"). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    @BeforeClass
    public static void boot() throws Exception {
        // This is set before boot so the game starts with a locale it does not know and shows page
        // 9 first.
        java.util.Locale.setDefault(java.util.Locale.ENGLISH);
        Phone.boot();
    }

    @Test
    public void a_startPagesFollowInTheCodesOrderToTheMainMenu() {
        assertEquals("language page first: the locale is unknown", 9, Phone.shown());
        // DOWN then FIRE picks the entry below the first, which gives language 31.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitShown(8);
        assertEquals("Russian chosen", (short) 31, Phone.get("state.locale.chosenLanguage"));
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitShown(2);
        assertEquals("answered No: no sound", false, Phone.get("state.sound.enabled"));
        Phone.waitShown(14);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitShown(13);
    }

    @Test
    public void b_theLanguageChosenIsSavedAndNotAskedAgain() throws Exception {
        // The saved language skips page 9, so page 8 comes first.
        Phone.restart();
        assertEquals("sound question first", 8, Phone.shown());
        assertEquals((short) 31, Phone.get("state.locale.language"));
    }
}
