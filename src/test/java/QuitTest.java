/*
 * Starts with music on, selects QUIT from the main menu, and checks that the tune's player is
 * closed and dropped and that the MIDlet is no longer the current one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** QUIT releases the sounds and the MIDlet is destroyed. */
public class QuitTest {

    @Test
    public void quitReleasesSoundAndEnds() throws Exception {
        Phone.startToMenu(true);
        Player tune = Phone.player();
        // '2' wraps from the first item to the last.
        Phone.keys("25");
        assertNull(Phone.player());
        assertEquals(Player.CLOSED, tune.getState());
        assertNotSame(AppMidlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
