/*
 * Checks the rich text renderer and the bitmap font, with the phone started once for the whole
 * class. The tests cover wrapping to a pixel width without measuring tags, text placed after an
 * unbreakable run, and the colour bar under a coloured run. They also cover glyph advance and
 * clipping with a font image filled solid green.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rich text and the bitmap font: wrapping, tags, colour bars, widths and clips. */
public class RichTextTest {

    /**
     * The widths below come from GameCanvas.tileMap, which needs the game started.
     */
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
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
        // wrap returns two entries beyond the text lines, as Phone.text also assumes, so only the
        // first size minus 2 entries are lines.
        for (int i = 0; i < lines.size() - 2; i++) {
            String line = ((String) lines.elementAt(i)).trim();
            assertTrue(line, GameCanvas.tileMap.textWidth(line) <= 80);
            // Joining the trimmed lines with single spaces must rebuild the text with its newline
            // as a space, so no word was split, dropped or duplicated.
            joined.append(line).append(i + 1 < lines.size() - 2 ? " " : "");
            newlineEndsLine |= line.endsWith("riddle.");
        }
        assertEquals(text.replace('\n', ' '), joined.toString());
        assertTrue(newlineEndsLine);

        int width = GameCanvas.tileMap.textWidth("Touch the red");
        // The tag text adds no width: the plain words exactly fill the width of "Touch the red",
        // so they fit on one line plus the two extra entries.
        assertEquals(3, wrap("Touch the ~c[ff0000]red~d", width).size());

        // a word wider than the line, ended by a newline, stands on a line of its own
        lines = wrap("overlongword\nword", GameCanvas.tileMap.textWidth("word"));
        // The overlong word keeps a line of its own rather than being cut, and "word" follows on
        // the next, giving two lines plus the two extra entries.
        assertEquals(4, lines.size());
        assertEquals("word", lines.elementAt(1));
    }

    @Test
    public void textAfterAnUnbreakableRunStartsPastIt() {
        RichTextRenderer renderer = new RichTextRenderer();
        renderer.setFont(Font.getDefaultFont());
        Image image = Image.createImage(150, 30);
        Graphics g = image.getGraphics();
        g.setColor(0);
        renderer.drawLines(renderer.wrap("~*ab~ucd", 150), 0, 0, 0, 150, 30, g);
        int underline = Font.getDefaultFont().getHeight();
        int ab = GameCanvas.tileMap.textWidth("ab");
        // The underline row lies at the font height; it must be white inside "ab" and black just
        // past it, where the underlined "cd" begins.
        assertEquals(0xFFFFFF, Phone.pixel(image, 15, underline)); // "ab", drawn 15 px in
        assertEquals(0, Phone.pixel(image, 15 + ab, underline)); // "cd", underlined
    }

    @Test
    public void colourRunDrawsItsBarUnderIt() {
        RichTextRenderer renderer = new RichTextRenderer();
        renderer.setFont(Font.getDefaultFont());
        Vector lines = renderer.wrap("~c[ff0000]red~d figure", 150);
        Image image = Image.createImage(150, 30);
        renderer.drawLines(lines, 0, 0, 0, 150, 30, image.getGraphics());
        int line = GameCanvas.tileMap.lineHeight();
        // The run's colour shows one line height down under the red word, but 5 px lower it is
        // white again, so the bar is under 5 px tall.
        assertEquals(0xFF0000, Phone.pixel(image, 2, line));
        assertEquals(0xFFFFFF, Phone.pixel(image, 2, line + 5));
    }

    @Test
    public void glyphsAdvanceByTheirWidthsWithinTheCallersClip() throws Exception {
        TileMap font = Phone.solidFont();
        // Widths add glyph by glyph, and a newline adds nothing.
        assertEquals(font.textWidth("A") + font.textWidth("i"), font.textWidth("Ai"));
        assertEquals(0, font.textWidth("\n"));

        Image screen = Image.createImage(40, 20);
        Graphics g = screen.getGraphics();
        g.setClip(0, 0, 10, 20);
        font.drawText(g, 0, 0, "Ai");
        int a = font.textWidth("A");
        // Each glyph's advance ends with a one-pixel blank column, so A's solid glyph stops at a -
        // 2 and the i starts at a.
        assertEquals(0x00FF00, Phone.pixel(screen, a - 2, 5));
        assertEquals(0xFFFFFF, Phone.pixel(screen, a - 1, 5)); // the gap after A
        assertEquals(0x00FF00, Phone.pixel(screen, a, 5));
        assertEquals(0xFFFFFF, Phone.pixel(screen, 5, 15)); // below the line
        // drawText must leave the caller's clip exactly as it found it.
        assertEquals(0, g.getClipX() + g.getClipY());
        assertEquals(10, g.getClipWidth());
        assertEquals(20, g.getClipHeight());

        font.drawText(g, 6, 0, "W");
        // The W starting at x = 6 would reach past x = 10, but the caller's clip keeps x = 11
        // white.
        assertEquals(0xFFFFFF, Phone.pixel(screen, 11, 5)); // outside the caller's clip
    }
}
