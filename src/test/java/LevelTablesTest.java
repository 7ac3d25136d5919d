/*
 * Checks the static level tables in TileMap against each other: all five have 36 rows, each
 * advancing cell holds a figure, and riddles are counted in order to fix which levels must wait,
 * carry direction-word cells or start a riddle. A second test checks that every riddle character
 * is in the font, that every colour run names a listed colour and colours some text, and that
 * every named figure has an image resource.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The level tables hold to the rules GameCanvas fixes about them. */
public class LevelTablesTest {

    private static final int LEVELS = 36;

    private static boolean hasRiddle(int level) {
        // Levels past the last count as having a riddle, so the check on level + 1 holds at level
        // 36.
        return level > LEVELS || TileMap.levelTexts[level - 1] != "";
    }

    @Test
    public void riddlesRanksAndWaitingLevels() {
        assertEquals(LEVELS, TileMap.levelTexts.length);
        assertEquals(LEVELS, TileMap.spriteNames.length);
        assertEquals(LEVELS, TileMap.advances.length);
        assertEquals(LEVELS, TileMap.columnOffsets.length);
        assertEquals(LEVELS, TileMap.rowOffsets.length);
        int riddles = 0;
        for (int level = 1; level <= LEVELS; level++) {
            if (hasRiddle(level)) {
                riddles++;
            }
            if (level == 31) {
                assertTrue(riddles <= 22);
            }
            // The 9th, 16th and 23rd riddles are the waiting ones: their levels, and only those,
            // must have no advancing cell, and the level after each must start a new riddle.
            boolean waiting = riddles == 9 || riddles == 16 || riddles == 23;
            int advancing = 0;
            for (int cell = 0; cell < 9; cell++) {
                if (TileMap.advances[level - 1][cell]) {
                    assertTrue("level " + level, TileMap.spriteNames[level - 1][cell] != "");
                    advancing++;
                }
            }
            assertEquals("level " + level, waiting, advancing == 0);
            if (waiting) {
                assertTrue("after level " + level, hasRiddle(level + 1));
            }
            int[] wordCells = riddles == 11 || riddles == 12 ? new int[] {3, 5}
                    : riddles == 13 || riddles == 14 ? new int[] {1, 7} : new int[0];
            for (int i = 0; i < wordCells.length; i++) {
                assertTrue("level " + level, TileMap.spriteNames[level - 1][wordCells[i]] != "");
            }
        }
        assertEquals(23, riddles);
        int[] fresh = {1, 8, 13, 18, 32};
        for (int i = 0; i < fresh.length; i++) {
            assertTrue(hasRiddle(fresh[i]));
        }
    }

    @Test
    public void figuresShipAndRiddlesUseTheFontAndKnownColours() {
        // Each code is padded with spaces so that indexOf matches only whole six-digit entries.
        String colours = " ff0000 ff00ff 0000ff 00ff00 00ffff 000001 ";
        for (int level = 0; level < LEVELS; level++) {
            String text = TileMap.levelTexts[level];
            for (int i = 0; i < text.length(); i++) {
                assertTrue(text, TileLayouts.layoutPositions.indexOf(text.charAt(i)) >= 0);
            }
            for (int run = text.indexOf("~c"); run >= 0; run = text.indexOf("~c", run + 1)) {
                assertTrue(text, colours.indexOf(" " + text.substring(run + 3, run + 9) + " ") >= 0);
                // "~c[" takes 3 characters and "]" sits at run + 9, so a ~d past run + 10 means at
                // least one character is coloured; in "~c[ff0000]red~d" run is 0 and ~d is at 13.
                assertTrue(text, text.indexOf("~d", run) > run + 10);
            }
            for (int cell = 0; cell < 9; cell++) {
                String name = TileMap.spriteNames[level][cell];
                if (name != "") {
                    assertNotNull(name, TileMap.class.getResourceAsStream("/" + name + ".png"));
                }
            }
        }
    }
}
