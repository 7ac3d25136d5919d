import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 15 and the bitmap font: wrapping, tags, colour bars, widths and clips. */
public class RichTextTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    private static Vector wrap(String text, int width) {
        RichTextRenderer renderer = new RichTextRenderer();
        renderer.setFont(Font.getDefaultFont());
        return renderer.wrap(text, width);
    }

    @Test
    public void wrapsWholeWordsToTheWidthWithoutCountingTags() {
        String text = "Every level starts with a riddle.\nRead it, then press PLAY to see the board";
        Vector lines = wrap(text, 80);
        StringBuffer joined = new StringBuffer();
        boolean newlineEndsLine = false;
        for (int i = 0; i < lines.size() - 2; i++) {
            String line = ((String) lines.elementAt(i)).trim();
            assertTrue(line, GameCanvas.tileMap.textWidth(line) <= 80);
            joined.append(line).append(i + 1 < lines.size() - 2 ? " " : "");
            newlineEndsLine |= line.endsWith("riddle.");
        }
        assertEquals(text.replace('\n', ' '), joined.toString());
        assertTrue(newlineEndsLine);

        int width = GameCanvas.tileMap.textWidth("Touch the red");
        assertEquals(3, wrap("Touch the ~c[ff0000]red~d", width).size());
    }

    @Test
    public void colourRunDrawsItsBarUnderIt() {
        RichTextRenderer renderer = new RichTextRenderer();
        renderer.setFont(Font.getDefaultFont());
        Vector lines = renderer.wrap("~c[ff0000]red~d figure", 150);
        Image image = Image.createImage(150, 30);
        renderer.drawLines(lines, 0, 0, 0, 150, 30, image.getGraphics());
        int line = GameCanvas.tileMap.lineHeight();
        assertEquals(0xFF0000, pixel(image, 2, line));
        assertEquals(0xFFFFFF, pixel(image, 2, line + 5));
    }

    @Test
    public void glyphsAdvanceByTheirWidthsWithinTheCallersClip() throws Exception {
        Image glyphs = Image.createImage(526, 11);
        Graphics paint = glyphs.getGraphics();
        paint.setColor(0x00FF00);
        paint.fillRect(0, 0, 526, 11);
        TileMap font = new TileMap(glyphs, TileLayouts.layoutPositions,
                (short[]) Phone.field("tileWidths"), TileLayouts.current, 1, false);
        assertEquals(font.textWidth("A") + font.textWidth("i"), font.textWidth("Ai"));
        assertEquals(0, font.textWidth("\n"));

        Image screen = Image.createImage(40, 20);
        Graphics g = screen.getGraphics();
        g.setClip(0, 0, 10, 20);
        font.drawText(g, 0, 0, "Ai");
        int a = font.textWidth("A");
        assertEquals(0x00FF00, pixel(screen, a - 2, 5));
        assertEquals(0xFFFFFF, pixel(screen, a - 1, 5)); // the gap after A
        assertEquals(0x00FF00, pixel(screen, a, 5));
        assertEquals(0xFFFFFF, pixel(screen, 5, 15)); // below the line
        assertEquals(0, g.getClipX() + g.getClipY());
        assertEquals(10, g.getClipWidth());
        assertEquals(20, g.getClipHeight());

        font.drawText(g, 6, 0, "W");
        assertEquals(0xFFFFFF, pixel(screen, 11, 5)); // outside the caller's clip
    }
}
