/*
 * Answers the sound prompt with a tap, then checks that digit and joystick keys move the main
 * menu's selection and wrap at both ends. It also checks that a tap first selects an item and a
 * second tap on it opens it, and that fire and the soft keys move between the menu, instructions
 * and options. Every check reads GameCanvas fields through Phone's reflection, so it depends on
 * those field names.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Tapping OFF leaves the music off; the menu's keys wrap, taps select and activate. */
public class MainMenuTest {

    private static void tapItem(int item) throws Exception {
        int line = GameCanvas.tileMap.lineHeight();
        int top = Phone.intField("menuTop");
        Phone.tap(88, item * (line + Phone.intField("menuSpacing")) + top + line / 2);
    }

    private static int selection() throws Exception {
        return Phone.intField("mainMenuSelection");
    }

    @Test
    public void offByTapThenKeysAndTapsWork() throws Exception {
        Phone.start();
        Phone.paint();
        // The asserts below show that this corner tap leaves the prompt for the main menu with
        // music off and no player loaded.
        Phone.tap(Screen.width - 2, Screen.height - 2);
        assertEquals(Phone.MAIN_MENU, Phone.state());
        assertFalse(GameCanvas.musicOn);
        assertNull(Phone.player());

        Phone.key('8');
        assertEquals(1, selection());
        // '2' moves up: from 1 one step reaches 0 and the next wraps to the last item, 3, while
        // '8' from 3 wraps back to 0.
        Phone.keys("22");
        assertEquals(3, selection());
        Phone.key('8');
        assertEquals(0, selection());
        Phone.key(-2); // joystick down
        assertEquals(1, selection());
        Phone.key(-1); // joystick up
        assertEquals(0, selection());

        // The first tap only moves the selection to item 2, and the second tap on the already
        // selected item opens it.
        tapItem(2);
        assertEquals(2, selection());
        assertEquals(Phone.MAIN_MENU, Phone.state());
        tapItem(2);
        assertEquals(Phone.INSTRUCTIONS, Phone.state());
        Phone.key('5');

        // After the instructions close, item 2 is still selected, so one '2' moves to item 1,
        // which '5' opens.
        Phone.key('2');
        Phone.key('5');
        assertEquals(Phone.OPTIONS, Phone.state());
        Phone.key('2');
        Phone.key(-5); // fire on BACK
        assertEquals(Phone.MAIN_MENU, Phone.state());
        // The left soft key opens the options straight from the main menu, whatever item is
        // selected.
        Phone.key(Phone.SOFT_LEFT);
        assertEquals(Phone.OPTIONS, Phone.state());
    }
}
