import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad service. It shows no ad: showAtStart hands straight on to the main app and
 * showAtEnd ends the MIDlet.
 */
public class VservManager {

    /** Set once the main app has been started, so later startApp calls resume it. */
    static boolean startMainApp;

    private final MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        // An ad screen would take the Display here; taking it before the game's thread asks for it
        // keeps the two from making a Display each.
        Display.getDisplay(midlet);
        startMainApp = true;
        AppMidlet app = (AppMidlet) midlet;
        app.constructorMainApp();
        app.startMainApp();
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
