/*
 * Opens the options from the main menu and toggles each one with '5'. After every toggle it checks
 * that the music and vibration labels agree in both the options and pause menus. It also checks
 * that turning music on starts a player and turning it off drops it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

/** The options toggle music and vibration in both menus' labels; BACK returns. */
public class OptionsTest {

    /**
     * The options menu holds music and vibration at items 0 and 1, the pause menu at items 1 and
     * 2, and both arrays must change together.
     */
    private static void assertLabels(String music, String vibration) throws Exception {
        String[] options = (String[]) Phone.field("optionsMenuItems");
        String[] pause = (String[]) Phone.field("pauseMenuItems");
        assertEquals(music, options[0]);
        assertEquals(music, pause[1]);
        assertEquals(vibration, options[1]);
        assertEquals(vibration, pause[2]);
    }

    @Test
    public void togglesChangeLabelsAndMusic() throws Exception {
        Phone.startToMenu(false);
        // The game was started with music off, and '8' moves to item 1, which '5' opens.
        Phone.keys("85");
        assertEquals(Phone.OPTIONS, Phone.state());
        assertLabels("MUSIC OFF", "VIBRATION ON");

        Phone.key('5');
        assertLabels("MUSIC ON", "VIBRATION ON");
        assertEquals(Player.STARTED, Phone.player().getState());
        Phone.key('5');
        assertLabels("MUSIC OFF", "VIBRATION ON");
        assertNull(Phone.player());

        // '8' moves from the music option to vibration before '5' toggles it.
        Phone.keys("85");
        assertLabels("MUSIC OFF", "VIBRATION OFF");
        Phone.key('5');
        assertLabels("MUSIC OFF", "VIBRATION ON");

        // A further '8' lands on the option after vibration, and '5' there returns to the main
        // menu.
        Phone.keys("85");
        assertEquals(Phone.MAIN_MENU, Phone.state());
    }
}
