/*
 * Drives the MIDlet's pauseApp and startApp through the emulator bridge. From the main menu the
 * music stops and then plays again; during a level the game stays in its pause state, with no
 * player, after resuming.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The phone pauses the MIDlet: sound stops, a level drops into pause; resume restores. */
public class InterruptionTest {

    @Test
    public void pauseAndResume() throws Exception {
        Phone.startToMenu(true);
        MIDletAccess phone = MIDletBridge.getMIDletAccess(AppMidlet.instance);

        phone.pauseApp();
        assertNull(Phone.player());
        phone.startApp();
        Phone.settle();
        // A second settle lets the events queued by the first run too.
        Phone.settle(); // and whatever the events before put behind them
        assertSame(Phone.canvas, Display.getDisplay(AppMidlet.instance).getCurrent());
        assertEquals(Phone.MAIN_MENU, Phone.state());
        assertEquals(Player.STARTED, Phone.player().getState());

        Phone.playTo(2);
        // The game is now in a level, so pausing ends in PAUSE rather than back at the menu.
        phone.pauseApp();
        assertEquals(Phone.PAUSE, Phone.state());
        phone.startApp();
        Phone.settle();
        assertSame(Phone.canvas, AppMidlet.gameCanvas);
        assertEquals(Phone.PAUSE, Phone.state());
        assertNull(Phone.player());
    }
}
