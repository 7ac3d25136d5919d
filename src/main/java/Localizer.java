/*
 * Builds a fixed table of the game's English display strings, filled once by the constructor and
 * read only through get. Nothing else touches the table, so every instance carries the same
 * entries.
 */
import java.util.Hashtable;

/**
 * Every word the game shows, by key. English only.
 */
final class Localizer {

    /**
     * Raw Hashtable of String keys to String texts; the cast in get relies on the constructor
     * putting only Strings in.
     */
    private final Hashtable strings = new Hashtable();

    Localizer() {
        strings.put("START", "START");
        strings.put("OPTIONS", "OPTIONS");
        strings.put("HELP", "HELP");
        strings.put("QUIT", "QUIT");
        strings.put("CONTINUE", "CONTINUE");
        // A key need not match its text: MAIN_MENU shows with a space, and ENABLE_SOUNDS below
        // also adds a question mark.
        strings.put("MAIN_MENU", "MAIN MENU");
        strings.put("MUSIC", "MUSIC");
        strings.put("VIBRATION", "VIBRATION");
        strings.put("ON", "ON");
        strings.put("OFF", "OFF");
        strings.put("BACK", "BACK");
        strings.put("SELECT", "SELECT");
        strings.put("MENU", "MENU");
        strings.put("NEXT", "NEXT");
        strings.put("REPLAY", "REPLAY");
        strings.put("ENABLE_SOUNDS", "ENABLE SOUNDS?");
        strings.put("LEFT", "LEFT");
        strings.put("RIGHT", "RIGHT");
        strings.put("UPPER", "UPPER");
        strings.put("DOWN", "DOWN");
        // The help text is one string whose paragraphs are split by \n, with no breaks inside a
        // paragraph, so it has to be wrapped to the screen when shown.
        strings.put("INST_TXT", "Every level starts with a riddle. Read it, then press PLAY "
                + "to see the board: nine cells with figures in them.\n"
                + "Pick the figure that the riddle asks for before the frame at the top of the "
                + "board runs out. The right figure takes you on to the next level. A wrong "
                + "figure, an empty cell or the end of the time ends the game.\n"
                + "Some riddles ask for more than one figure: they go on over the next levels, "
                + "and the time goes on with them. Some riddles ask you to wait.\n"
                + "Keys: 2, 4, 6 and 8 or the joystick move the hand, and 5, fire or SELECT "
                + "picks the figure under it. You can also touch a figure on the screen. MENU "
                + "pauses the game.\n"
                + "On the way you earn ranks. How far can you get?");
        // The GAME_OVER keys and the RANK keys are each numbered 1 to 5 with no gaps, so a caller
        // can build a key by appending a number, as GameOverTest does with "GAME_OVER_" + (i + 1);
        // a number outside 1 to 5 makes a key that get answers with null.
        strings.put("GAME_OVER_1", "A riddle is only hard until you see the answer. Try again!");
        strings.put("GAME_OVER_2", "Not bad for a start. Read every word of the riddle: "
                + "the answer hides in them.");
        strings.put("GAME_OVER_3", "You went far. The riddles that follow are harder still, "
                + "so take your time.");
        strings.put("GAME_OVER_4", "A fine run! Only a few riddles stood between you and the "
                + "last rank.");
        strings.put("GAME_OVER_5", "So close to the end! One more try and the last riddle is "
                + "yours.");
        strings.put("RANK1", "You have earned your first rank: APPRENTICE. The riddles get "
                + "harder from here.");
        strings.put("RANK2", "You have earned a new rank: THINKER. Keep your eyes on every "
                + "word.");
        strings.put("RANK3", "You have earned a new rank: SAGE. Now watch the words beside the "
                + "figures too.");
        strings.put("RANK4", "You have earned a new rank: MASTER. Only a few riddles are left.");
        strings.put("RANK5", "You have solved every riddle and earned the last rank: GRAND "
                + "MASTER. Well done!");
    }

    /** The string for key, or null for an unknown key. */
    String get(String key) {
        // Hashtable.get yields null for a missing key and throws NullPointerException if key
        // itself is null.
        return (String) strings.get(key);
    }
}
