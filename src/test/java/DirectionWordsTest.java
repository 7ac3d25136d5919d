import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 9: LEFT and RIGHT, then UPPER and DOWN, are drawn by the cells on riddles 11 to 14. */
public class DirectionWordsTest {

    /** Whether the painted board shows the font at (x, y). */
    private static boolean word(Image screen, int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return (rgb[0] & 0xFFFFFF) == 0x00FF00;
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
        // a font whose glyphs are solid, so that the words show on the board
        Image glyphs = Image.createImage(526, 11);
        Graphics g = glyphs.getGraphics();
        g.setColor(0x00FF00);
        g.fillRect(0, 0, 526, 11);
        GameCanvas.tileMap = new TileMap(glyphs, TileLayouts.layoutPositions,
                (short[]) Phone.field("tileWidths"), TileLayouts.current, 1, false);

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
