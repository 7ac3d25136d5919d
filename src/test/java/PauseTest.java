/*
 * Pauses a running level with the right soft key. It checks that continuing does not count the
 * paused time and that the pause menu's music toggle relabels without leaving the pause. It also
 * checks that MAIN MENU returns to the menu with the level back at 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** MENU pauses a level; CONTINUE skips the pause on the clock; MAIN MENU starts over. */
public class PauseTest {

    private static long clock() throws Exception {
        return ((Long) Phone.field("elapsedTime")).longValue();
    }

    @Test
    public void pauseContinueAndMainMenu() throws Exception {
        Phone.startToMenu(false);
        Phone.playTo(2);
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(Phone.PAUSE, Phone.state());
        long paused = clock();
        Thread.sleep(2000);
        Phone.key('5'); // CONTINUE
        assertEquals(Phone.PLAYING, Phone.state());
        // Two seconds passed while paused, yet the clock must stay within half a second of its
        // reading at the pause.
        assertTrue(clock() - paused < 500);

        Phone.key(Phone.SOFT_RIGHT);
        Phone.key('8');
        Phone.key(Phone.SOFT_LEFT); // MUSIC
        assertEquals("MUSIC ON", ((String[]) Phone.field("pauseMenuItems"))[1]);
        assertEquals(Phone.PAUSE, Phone.state());
        Phone.keys("885"); // MAIN MENU
        assertEquals(Phone.MAIN_MENU, Phone.state());
        assertEquals(1, Phone.level());
    }
}
