import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Ranks show before levels 8, 13, 18 and 32 with the win tune; RANK5 ends the game. */
public class RankTest {

    @Test
    public void ranksComeBeforeTheirLevelsAndTheLastEndsTheGame() throws Exception {
        Phone.startToMenu(true);
        int[] levels = {8, 13, 18, 32, 37};
        for (int i = 0; i < levels.length; i++) {
            Phone.playTo(levels[i]);
            assertEquals(Phone.RANKING, Phone.state());
            assertEquals(Phone.squeeze(GameCanvas.localizer.get("RANK" + (i + 1))), Phone.text());
            assertEquals(1, Phone.currentSound());
            Phone.waitForTuneEnd(); // the next rank's win tune then starts on a closed player
            Phone.key(Phone.SOFT_RIGHT);
            if (i < 4) {
                assertEquals(Phone.ENIGMA, Phone.state());
                assertEquals(Phone.squeeze(TileMap.levelTexts[levels[i] - 1]), Phone.text());
            }
        }
        assertEquals(Phone.MAIN_MENU, Phone.state());
        assertEquals(0, Phone.currentSound());
    }
}
