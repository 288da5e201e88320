import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.Test;

/** A JAD whose Force-Locale is "auto-cs": Czech on a phone whose locale the game does not know. */
public class ForcedLocaleTest {
    @Test
    public void autoLocaleGivesItsLanguageWhereThePhonesIsUnknown() throws Exception {
        java.util.Locale.setDefault(java.util.Locale.ENGLISH);
        Path jad = Files.createTempFile("simcitydeluxe", ".jad");
        // A temporary copy takes the extra attribute and leaves the project's JAD as it is. trim
        // makes the attribute start on its own line.
        Files.write(jad, (new String(Files.readAllBytes(Paths.get("simcitydeluxe.jad"))).trim() + "\nForce-Locale: auto-cs\n").getBytes());
        Phone.boot(jad.toString());
        assertEquals("no language page", 8, Phone.shown());
        assertEquals((short) 7, Phone.get("state.locale.language"));
    }
}
