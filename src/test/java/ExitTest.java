import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Exit from the main menu asks first: No returns to the menu, Yes ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitAsksToConfirm() throws Exception {
        Phone.boot();
        Phone.toMenu();
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitShown(28);
        // The question opens on Yes, so RIGHT moves to No. FIRE alone, later, ends the MIDlet.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.waitShown(13);
        assertEquals(true, Phone.running());
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitShown(28);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", () -> !Phone.running());
    }
}
