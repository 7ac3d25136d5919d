/*
 * Opens the help screen from the main menu and checks that the instruction text is wrapped to the
 * width inside the margins. It then scrolls the text with keys and by a drag, reading the scroll
 * position and the white arrow marks from the painted screen, and finally leaves with 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Help wraps INST_TXT to the screen, scrolls with 8, 2 and dragging, and goes back. */
public class HelpTest {

    /** Whether the arrow mark (white) is drawn at the top or the bottom of the text. */
    private static boolean arrow(boolean top) {
        int y = top ? 2 : Screen.height - 10;
        return Phone.pixel(Phone.paint(), Screen.width / 2, y) == 0xFFFFFF;
    }

    private static int scroll() throws Exception {
        return Phone.intField("scrollOffset");
    }

    @Test
    public void helpWrapsScrollsAndReturns() throws Exception {
        Phone.startToMenu(false);
        // The keys 8, 8 and 5 lead from the main menu to help, as the assertion below confirms.
        Phone.keys("885");
        assertEquals(Phone.INSTRUCTIONS, Phone.state());

        Vector lines = (Vector) Phone.field("instructionLines");
        int width = Screen.width - 2 * Phone.intField("margin");
        // Every line except the last two is measured, trimmed of surrounding spaces.
        for (int i = 0; i < lines.size() - 2; i++) {
            assertTrue(GameCanvas.tileMap.textWidth(((String) lines.elementAt(i)).trim()) <= width);
        }
        assertEquals(0, scroll());
        assertTrue(!arrow(true) && arrow(false));

        Phone.key('8');
        // The pause gives the scroll time to move before it is read.
        Thread.sleep(300);
        assertTrue(scroll() < 0);
        assertTrue(arrow(true) && arrow(false));
        Phone.key('2');
        Thread.sleep(300);
        assertEquals(0, scroll());

        Phone.display().pointerPressed(50, 150);
        Phone.display().pointerDragged(50, 20);
        Phone.display().pointerDragged(50, 10);
        Phone.display().pointerReleased(50, 10);
        Phone.settle();
        Thread.sleep(1000);
        // Fully scrolled, the offset is the view height minus the content height, which is
        // negative when the text is taller than the view.
        int bottom = Phone.intField("viewHeight") - Phone.intField("contentHeight");
        assertEquals(bottom, scroll());
        assertTrue(arrow(true) && !arrow(false));

        Phone.key('5');
        assertEquals(Phone.MAIN_MENU, Phone.state());
    }
}
