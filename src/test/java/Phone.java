import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game on MicroEmulator's headless phone, as the phone starts it, and works its keys
 * and screen. One start per JVM: the game keeps its state in statics.
 */
final class Phone {

    // GameCanvas's screen states
    static final int MUSIC_PROMPT = 1, MAIN_MENU = 2, PLAYING = 3, GAME_OVER = 4, RANKING = 5,
            PAUSE = 6, OPTIONS = 7, INSTRUCTIONS = 8, ENIGMA = 12;

    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static GameCanvas canvas;

    /** Starts the MIDlet and waits for the sound prompt that follows the splash. */
    static void start() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "AppMidlet"});
        for (int i = 0; i < 100 && AppMidlet.gameCanvas == null; i++) {
            Thread.sleep(50);
        }
        canvas = AppMidlet.gameCanvas;
        waitFor(MUSIC_PROMPT, 6000);
        // run loads the background just after it shows the prompt
        while (field("background") == null) {
            Thread.sleep(20);
        }
    }

    /** Starts the game and answers the sound prompt, with music on or off. */
    static void startToMenu(boolean music) throws Exception {
        start();
        key(music ? SOFT_LEFT : SOFT_RIGHT);
        waitFor(MAIN_MENU, 1000);
    }

    static int level() throws Exception {
        return intField("currentLevel");
    }

    /** Taps the centre of a cell's figure on the board. */
    static void tapCell(int cell) throws Exception {
        int level = level() - 1;
        tap(((int[]) field("columnX"))[cell % 3] + TileMap.columnOffsets[level][cell],
                ((int[]) field("rowY"))[cell / 3] + TileMap.rowOffsets[level][cell]);
    }

    /** Runs the level's clock out on the next frame. */
    static void runClockOut() throws Exception {
        while (state() == PLAYING) {
            set("elapsedTime", Long.valueOf(20000));
            Thread.sleep(20);
        }
    }

    /**
     * From the main menu (or on the way), plays on until the given level is loaded or its rank is
     * shown: riddles are left with PLAY, ranks with NEXT, advancing figures are tapped and the
     * clock is run out on levels where nothing advances.
     */
    static void playTo(int target) throws Exception {
        if (state() == MAIN_MENU) {
            key('5'); // START, the item the menu opens on
        }
        while (level() < target) {
            int state = state();
            if (state == ENIGMA || state == RANKING) {
                key(SOFT_RIGHT);
            } else {
                int cell = advancingCell(level());
                if (cell < 0) {
                    runClockOut();
                } else {
                    tapCell(cell);
                }
            }
        }
    }

    static int advancingCell(int level) {
        for (int cell = 0; cell < 9; cell++) {
            if (TileMap.advances[level - 1][cell]) {
                return cell;
            }
        }
        return -1;
    }

    /** The text on screen (riddle, rank or quote) without the spaces between words. */
    static String text() throws Exception {
        Vector lines = (Vector) field("textLines");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.size() - 2; i++) {
            text.append(lines.elementAt(i));
        }
        return squeeze(text.toString());
    }

    static String squeeze(String text) {
        StringBuffer letters = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > ' ') {
                letters.append(text.charAt(i));
            }
        }
        return letters.toString();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(AppMidlet.instance).getDisplayAccess();
    }

    /** Presses and releases a key, and waits until the phone has handed both on. */
    static void key(int code) throws InterruptedException {
        display().keyPressed(code);
        display().keyReleased(code);
        settle();
    }

    static void keys(String digits) throws InterruptedException {
        for (int i = 0; i < digits.length(); i++) {
            key(digits.charAt(i));
        }
    }

    static void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        settle();
    }

    /** Waits until the phone's event queue has run every event put before. */
    static void settle() throws InterruptedException {
        final Object done = new Object();
        final boolean[] ran = new boolean[1];
        synchronized (done) {
            Display.getDisplay(AppMidlet.instance).callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        ran[0] = true;
                        done.notifyAll();
                    }
                }
            });
            long end = System.currentTimeMillis() + 5000;
            while (!ran[0] && System.currentTimeMillis() < end) {
                done.wait(100);
            }
        }
    }

    /** Paints the current screen, as the phone does, into an image of its size. */
    static Image paint() {
        Image screen = Image.createImage(Screen.width, Screen.height);
        display().paint(screen.getGraphics());
        return screen;
    }

    static int state() throws Exception {
        return ((Integer) field("screenState")).intValue();
    }

    static void waitFor(int state, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (state() != state && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        if (state() != state) {
            throw new AssertionError("screen " + state() + " instead of " + state);
        }
    }

    /** Reads a field of GameCanvas (static, or of the running canvas). */
    static Object field(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(canvas);
    }

    static void set(String name, Object value) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(canvas, value);
    }

    static int intField(String name) throws Exception {
        return ((Integer) field(name)).intValue();
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** The bitmap font with solid green glyphs, to tell them from a white image. */
    static TileMap solidFont() throws Exception {
        Image glyphs = Image.createImage(526, 11);
        Graphics g = glyphs.getGraphics();
        g.setColor(0x00FF00);
        g.fillRect(0, 0, 526, 11);
        return new TileMap(glyphs, TileLayouts.layoutPositions, (short[]) field("glyphOffsets"),
                TileLayouts.current, 1, false);
    }

    /** The index of the tune the sound player last started, -1 for none. */
    static int currentSound() throws Exception {
        Field f = MidiSoundPlayer.class.getDeclaredField("currentSound");
        f.setAccessible(true);
        return ((int[]) f.get(AppMidlet.soundPlayer))[0];
    }

    /** Waits until the tune that plays once has ended: its player has closed itself or is gone. */
    static void waitForTuneEnd() throws Exception {
        long end = System.currentTimeMillis() + 3000;
        for (Player p = player(); p != null && p.getState() != Player.CLOSED; p = player()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the tune did not end");
            }
            Thread.sleep(20);
        }
    }

    /** The sound player's Player, null when none is loaded. */
    static Player player() throws Exception {
        Field f = MidiSoundPlayer.class.getDeclaredField("players");
        f.setAccessible(true);
        return ((Player[]) f.get(AppMidlet.soundPlayer))[0];
    }
}
