import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** The phone starts the game, the splash gives way to the sound prompt, ON plays. */
public class StartTest {

    @Test
    public void splashThenSoundPromptThenMenuTuneOn() throws Exception {
        long started = System.currentTimeMillis();
        Phone.start();
        assertTrue(System.currentTimeMillis() - started >= 3000);
        assertTrue(VservManager.startMainApp);
        assertEquals(null, Phone.player());

        Phone.key(Phone.SOFT_LEFT);

        assertEquals(Phone.MAIN_MENU, Phone.state());
        assertTrue(GameCanvas.musicOn);
        assertEquals(Player.STARTED, Phone.player().getState());
    }
}
