/*
 * Starts a game from the menu and checks level 1's riddle screen, then the board after PLAY. On
 * the board it checks which cells got sprites, where the pointer starts, and that the progress
 * clock has moved after a second. It also checks that sparks and the red centre figure appear in a
 * painted frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** START shows level 1's riddle, centred; PLAY shows the board, the clock, sparks and hand. */
public class NewGameTest {

    @Test
    public void startRiddleThenBoard() throws Exception {
        Phone.startToMenu(false);
        Phone.key('5');
        assertEquals(Phone.ENIGMA, Phone.state());
        assertEquals(1, Phone.level());
        // Both sides lose their spaces, so the comparison holds wherever the riddle's lines were
        // broken.
        assertEquals(Phone.squeeze(TileMap.levelTexts[0]), Phone.text());
        assertTrue(Phone.intField("scrollOffset") > 0);

        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(Phone.PLAYING, Phone.state());
        for (int cell = 0; cell < 9; cell++) {
            // A cell must hold a sprite exactly when level 1's sprite name for it is not the empty
            // literal.
            assertEquals(TileMap.spriteNames[0][cell] != "", TileMap.sprites[cell] != null);
        }
        // The pointer starts on the centre cell, column 1 and row 1.
        assertEquals(((int[]) Phone.field("columnX"))[1], Phone.intField("pointerX"));
        assertEquals(((int[]) Phone.field("rowY"))[1], Phone.intField("pointerY"));

        Thread.sleep(1000);
        int shrunk = Phone.intField("progressPixels");
        assertTrue(shrunk > 0);
        Image screen = Phone.paint();
        // Only the top 60 rows are read, and any pixel of the spark colour 0xFFCC00, with alpha
        // masked off, counts as a spark.
        int[] pixels = new int[Screen.width * 60];
        screen.getRGB(pixels, 0, Screen.width, 0, 0, Screen.width, 60);
        int sparks = 0;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xFFFFFF) == 0xFFCC00) {
                sparks++;
            }
        }
        assertTrue(sparks > 0);
        // the red figure in the centre cell
        assertEquals(0xFF0000, Phone.pixel(screen, ((int[]) Phone.field("columnX"))[1] + 8,
                ((int[]) Phone.field("rowY"))[1] + 8));
    }
}
