import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AppMidlet extends MIDlet {

    /**
     * instance and soundPlayer are only assigned in constructorMainApp, so it has to run before
     * startMainApp, destroyMainApp or showEndAd use them.
     */
    static AppMidlet instance;

    static GameCanvas gameCanvas = null;//the displayable class

    //store the list of filename
    private static final String[] soundPaths = new String[]{"/menu.mid", "/win.mid", "/lost.mid"};
    //0 --> midi, 1 --> wav
    private static final byte[] soundMimeTypes = new byte[]{0, 0, 0};


    //store the definition of Unique sound id
    private final static byte[] soundKeys = {0, 1, 2};
    public static MidiSoundPlayer soundPlayer = null;//plays the game's sounds

    //AdManager
    static Hashtable configHashTable;
    static boolean isStartInstanceRunning;

    public AppMidlet() {
    }

    public void constructorMainApp() {
        AppMidlet.instance = this;
        AppMidlet.soundPlayer = new MidiSoundPlayer(1);
        AppMidlet.soundPlayer.load(soundPaths, soundMimeTypes, soundKeys);
    }

    public void startMainApp() {
        // The canvas is built once. Later resumes reuse it and only call showNotify, so its state
        // survives a pause.
        if (AppMidlet.gameCanvas == null) {
            AppMidlet.gameCanvas = new GameCanvas();
            Display.getDisplay(AppMidlet.instance).setCurrent(AppMidlet.gameCanvas);
        } else {
            AppMidlet.gameCanvas.showNotify();
        }
    }

    public void pauseMainApp() {
        AppMidlet.gameCanvas.hideNotify();
    }

    public void destroyMainApp(boolean unconditional) {
        AppMidlet.soundPlayer.stopAll();
    }

    /*
     * Start the main app, or show the start ad first if it has not been shown yet.
     */
    protected void startApp() {
        // startApp runs again on every resume. The flag makes sure only one VservManager is
        // created while the main app has not started yet.
        if (VservManager.startMainApp) {
            startMainApp();
        } else if (!AppMidlet.isStartInstanceRunning) {
            AppMidlet.isStartInstanceRunning = true;
            AppMidlet.configHashTable = new Hashtable();
            AppMidlet.configHashTable.put("appId", "YOUR_APP_ID");
            VservManager vServManager = new VservManager(this, AppMidlet.configHashTable);
            vServManager.showAtStart();
        }
    }

    /*
     * Pause the MIDlet by hiding the main displayable.
     */
    public void pauseApp() {
        // Until the main app has started, gameCanvas may still be null, so there is nothing to
        // hide.
        if (!VservManager.startMainApp) {
            return;
        }
        pauseMainApp();
    }

    /*
     * Destroy releases all sound players.
     */
    public void destroyApp(boolean unconditional) {
        destroyMainApp(unconditional);
    }

    static void showEndAd() {
        // Sounds are released before the end screen takes over, and a new config table is built
        // for it.
        AppMidlet.instance.destroyApp(true);
        AppMidlet.configHashTable = new Hashtable();
        AppMidlet.configHashTable.put("appId", "YOUR_APP_ID");
        VservManager vServManager = new VservManager(AppMidlet.instance, AppMidlet.configHashTable);
        vServManager.showAtEnd();
    }

}
