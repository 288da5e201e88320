import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A phone whose locale the game knows (Czech) skips the language page and gets that language. */
public class LocaleTest {
    @Test
    public void knownLocaleSkipsTheLanguagePage() throws Exception {
        // Set before boot so the game reads it when it starts; it stays the default for the rest
        // of this JVM.
        java.util.Locale.setDefault(new java.util.Locale("cs", "CZ"));
        Phone.boot();
        // Kind 8 is the page that comes after the language page.
        assertEquals(8, Phone.shown());
        assertEquals((short) 7, Phone.get("state.locale.language"));
        assertEquals("not chosen on a page", (short) 2, Phone.get("state.locale.chosenLanguage"));
    }
}
