import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** LEFT and RIGHT, then UPPER and DOWN, are drawn by the cells on riddles 11 to 14. */
public class DirectionWordsTest {

    /** Whether the painted board shows the game's white font at (x, y). */
    private static boolean word(Image screen, int x, int y) {
        return Phone.pixel(screen, x, y) == 0xFFFFFF;
    }

    private static void play(int level) throws Exception {
        Phone.playTo(level);
        while (Phone.state() != Phone.PLAYING) {
            Phone.key(Phone.SOFT_RIGHT);
        }
    }

    @Test
    public void wordsStandByTheCellsAndSwap() throws Exception {
        Phone.startToMenu(false);

        play(17);
        Image screen = Phone.paint();
        assertEquals(false, word(screen, 15, 125));
        play(18); // 11th riddle: LEFT below cell 3, RIGHT below cell 5
        screen = Phone.paint();
        assertEquals(true, word(screen, 15, 125) && word(screen, 158, 125));
        assertEquals(false, word(screen, 43, 125));
        play(19); // 12th: RIGHT (wider) on the left
        assertEquals(true, word(Phone.paint(), 43, 125));
        play(20); // 13th: UPPER below cell 1, DOWN above cell 7
        screen = Phone.paint();
        assertEquals(true, word(screen, 72, 55) && word(screen, 88, 150));
        play(21); // 14th: DOWN (narrower) on top
        assertEquals(false, word(Phone.paint(), 72, 55));
    }
}
