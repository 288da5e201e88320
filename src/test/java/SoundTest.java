import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The sound with a player made for each clip (the emulator's null ALSA device, see pom.xml): the music, the game menu's
 * switch; and the news ticker (issue 17).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest {
    /**
     * The paths are read through Phone.get. BOUND is the clip currently bound to the sound player,
     * and the same clip sits inside a bank's source.objects.
     */
    static final String SCREEN = "state.commands.pages.shownTask.", MENU = SCREEN + "gameMenu.menu.", BOUND = "state.sound.player.sound.boundClip";

    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
        Phone.toMenu();
        Phone.newCity();
    }

    /** The state the clip bound to the sound player reached (its ClipPlayer's: 300 PREFETCHED, 400 STARTED), 0 for none. */
    private static int state() {
        Object state = Phone.get(BOUND + ".clip.player.state");
        // With nothing bound the path gives null. That maps to 0, below both 300 and 400, so waits
        // keep going and "nothing plays" holds.
        return state == null ? 0 : (Integer) state;
    }

    /** Waits until a clip of this bank (a ChannelState, by its path) is bound to the sound player and was started. */
    private static void waitPlayed(String what, String bank) {
        // The clip must belong to this bank, not just be bound, and its state must be at least
        // 300. So a prefetched clip passes as well as a started one.
        Phone.waitFor(what, () -> Arrays.asList((Object[]) Phone.get(bank + ".source.objects")).contains(Phone.get(BOUND)) && state() >= 300);
    }

    @Test
    public void a_theMusicStartsWithTheCityAndTheGameMenuSwitchesTheSound() {
        waitPlayed("the music of the city's tier", "state.sound.musicBank");
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the game menu", () -> (Byte) Phone.get(MENU + "phase") == 2);
        // The index is read again after every DOWN, so the loop stops at 4 whatever the start
        // index.
        while ((Integer) Phone.get(MENU + "categories.selectedIndex") < 4) {
            Phone.key(Phone.DOWN);   // the settings: Sound, Tips
        }
        assertEquals("OK does nothing on Sound: no Select", false, Phone.get(SCREEN + "leftPanel.button.visible"));
        Phone.key('#');
        // This relies on the sound being on from boot, so the first '#' switches it off.
        assertEquals("sound off", false, Phone.get("state.sound.enabled"));
        // A clip may stay bound while sound is off. It only must not be started.
        assertNotEquals("nothing plays", 400, state());
        Phone.key('#');
        // The switch's own clip from the primary bank comes first, then the music is bound again.
        waitPlayed("the sound of the switch", "state.sound.banks.primary");
        waitPlayed("the music again", "state.sound.musicBank");
    }

    @Test
    public void b_starRunsTheNewsTicker() {
        // Method order makes this test run after a, which leaves the game menu open. This press
        // closes it.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the game menu to close", () -> (Byte) Phone.get(MENU + "phase") == 0);
        Phone.key('*');
        Phone.waitFor("a line of news", () -> !Phone.text(SCREEN + "controller.ticker.labels.0").isEmpty());
        Object x = Phone.get(SCREEN + "controller.ticker.labels.0.x");
        Phone.pause(500);
        assertNotEquals("it scrolls", x, Phone.get(SCREEN + "controller.ticker.labels.0.x"));
    }
}
