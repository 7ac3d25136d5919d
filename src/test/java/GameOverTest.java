import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The quote follows how far the player got; the lost tune; REPLAY and MENU. */
public class GameOverTest {

    /** Plays to the level and picks its empty or wrong cell. */
    private static void loseAt(int level) throws Exception {
        Phone.playTo(level);
        while (Phone.state() != Phone.PLAYING) {
            Phone.key(Phone.SOFT_RIGHT);
        }
        int cell = 0;
        while (TileMap.advances[level - 1][cell]) {
            cell++;
        }
        Phone.tapCell(cell);
        if (Phone.state() == Phone.PLAYING) {
            // an empty cell takes no tap: pick with the hand, on the centre, which does not advance
            Phone.key(Phone.SOFT_LEFT);
        }
        assertEquals(Phone.GAME_OVER, Phone.state());
    }

    @Test
    public void quoteByBracketThenReplayOrMenu() throws Exception {
        Phone.startToMenu(true);
        int[] brackets = {7, 8, 13, 18, 32};
        for (int i = 0; i < brackets.length; i++) {
            loseAt(brackets[i]);
            assertEquals(Phone.squeeze(GameCanvas.localizer.get("GAME_OVER_" + (i + 1))),
                    Phone.text());
            Phone.key(Phone.SOFT_LEFT); // REPLAY
            assertEquals(Phone.ENIGMA, Phone.state());
            assertEquals(1, Phone.level());
        }
        Phone.waitForTuneEnd(); // the last lost tune ends, as it does long before a player loses again
        loseAt(1);
        assertEquals(2, Phone.currentSound());
        assertEquals(0x8B4513, Phone.pixel(Phone.paint(), Screen.width / 2, Screen.height - 20));

        Phone.key(Phone.SOFT_RIGHT); // MENU
        assertEquals(Phone.MAIN_MENU, Phone.state());
        assertEquals(0, Phone.currentSound());
    }
}
