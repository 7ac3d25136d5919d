import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The frame runs out in about 10 s: game over, but a waiting level moves on. */
public class TimeTest {

    @Test
    public void clockEndsOrdinaryLevelsAndMovesOnFromWaitingOnes() throws Exception {
        Phone.startToMenu(false);
        Phone.key('5');
        Phone.key(Phone.SOFT_RIGHT);
        long played = System.currentTimeMillis();
        Phone.waitFor(Phone.GAME_OVER, 12000);
        long ran = System.currentTimeMillis() - played;
        assertTrue(ran > 9000 && ran < 11500);

        Phone.key(Phone.SOFT_RIGHT);
        Phone.playTo(15); // the 9th riddle: touch nothing
        assertEquals(Phone.squeeze(TileMap.levelTexts[14]), Phone.text());
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitFor(Phone.ENIGMA, 12000);
        assertEquals(16, Phone.level());
    }
}
