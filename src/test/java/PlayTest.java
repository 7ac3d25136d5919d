import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The hand moves and wraps; the right figure moves on, a wrong one or an empty cell ends. */
public class PlayTest {

    private static void assertHand(int col, int row) throws Exception {
        assertEquals(col, Phone.intField("selectedCol"));
        assertEquals(row, Phone.intField("selectedRow"));
        assertEquals(((int[]) Phone.field("columnX"))[col], Phone.intField("pointerX"));
    }

    @Test
    public void handMovesAndPicks() throws Exception {
        Phone.startToMenu(false);
        Phone.key('5');
        Phone.key(Phone.SOFT_RIGHT);
        Phone.key('4');
        assertHand(0, 1);
        Phone.key('4');
        assertHand(2, 1);
        Phone.key(-4); // joystick right
        assertHand(0, 1);
        Phone.key('2');
        assertHand(0, 0);
        Phone.key('2');
        assertHand(0, 2);
        Phone.key('8');
        assertHand(1, 0);
        Phone.key(-2); // joystick down, on the red figure in the centre
        assertHand(1, 1);

        Phone.key('5');
        assertEquals(2, Phone.level());
        assertEquals(Phone.PLAYING, Phone.state());
        Phone.tapCell(2);
        assertEquals(3, Phone.level());
        assertEquals(Phone.ENIGMA, Phone.state());

        Phone.key(Phone.SOFT_RIGHT);
        Phone.tapCell(4); // red, where the riddle asks for blue
        assertEquals(Phone.GAME_OVER, Phone.state());

        Phone.key(Phone.SOFT_LEFT);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.key('8'); // the empty cell below the centre
        Phone.key(Phone.SOFT_LEFT);
        assertEquals(Phone.GAME_OVER, Phone.state());
    }
}
