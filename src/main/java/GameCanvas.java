/*
 * Runs a small level-based game on a full-screen canvas: a background thread in run wakes at least
 * 45 ms apart, advances the logic of the current screen (splash timeout, level timer and
 * particles, inertial text scrolling) and requests a repaint, while paint draws whatever
 * screenState selects. Key and pointer callbacks all end in handleKeyAction, which updates the
 * keyState bitmask and moves screenState between the menus, text pages, levels and the game-over
 * screen. loadLevel fills a 3x3 grid of sprites from per-level tables in TileMap. layoutGrid and
 * placePointer turn grid cells into pixel positions. Choosing a cell whose advances flag is set
 * loads the next level, and any other choice ends the game. Most state is static and is shared
 * between the event callbacks and the game thread without locking.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameCanvas extends Canvas implements Runnable {

	/**
	 * Created once the splash delay runs out in run.
	 */
	private static MainMenu menuScreen;

	/**
	 * Shared wrapper and drawer for long texts. Callers clear it and set justified before each
	 * wrap, because the same instance serves level, rank, game-over and help texts.
	 */
	private static RichTextRenderer textRenderer;

	/**
	 * Every visible string is looked up through this by key, including the menu labels that
	 * toggleOption rebuilds.
	 */
	static Localizer localizer = new Localizer();

	/**
	 * Bitmap font built in the constructor from font.png. Its lineHeight and textWidth drive
	 * almost every layout calculation here: margins, menu rows, soft keys and scroll extents.
	 */
	public static TileMap tileMap;

	/**
	 * shown and hidden let showNotify and hideNotify act only once per change of visibility.
	 * needsSizeInit makes the first paint re-read the canvas size.
	 */
	private boolean needsSizeInit = true, shown = false, hidden = false;

	/**
	 * A menu row i is drawn at menuTop + i * (lineHeight + menuSpacing). findMenuItem uses the
	 * same formula, so taps line up with what drawMenu paints.
	 */
	private static int menuTop, menuSpacing;

	private static Font font = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * background is loaded only after the splash ends. boardFrame is the time bar, which paint
	 * clips from the right as the level timer runs.
	 */
	private Image background, boardFrame, pointerImage, pencilImage,
			splashImage, fontImage;

	/**
	 * Nine tile images, indexes 0 to 8, drawn side by side by drawColorBar.
	 */
	private Image[] colorImages;

	private AnimatedSprite popupSprite;

	private AnimatedSprite arrowSprite, gameOverSprite;

	/**
	 * Vertical shift of the current text page in pixels. 0 shows the top, and negative values move
	 * the content up. When the text is shorter than the view it holds a positive centering gap.
	 * updateScroll clamps it to the range from -(contentHeight - viewHeight) to 0 while it applies
	 * speed.
	 */
	private static int scrollOffset;

	private String[] mainMenuItems, pauseMenuItems, optionsMenuItems;

	/**
	 * leftSoftWidth and rightSoftWidth are stored by drawSoftKeys on every paint. handleSoftKeyTap
	 * uses them as the tap zones for the soft-key labels.
	 */
	private int margin = 0, mainMenuSelection = 0, optionsSelection = 0,
			pauseSelection = 0, leftSoftWidth = 0, rightSoftWidth = 0;

	/**
	 * instructionLines holds the wrapped help text. textLines holds whichever level, rank or
	 * game-over text was wrapped last.
	 */
	private Vector instructionLines, textLines;

	/**
	 * currentLevel is 1-based; subtracting one indexes the TileMap per-level tables.
	 * levelsCompleted rises only when a level text is shown, and its value minus one is the number
	 * drawn as LEVEL. columnX and rowY are the grid centres, spriteOffsetX and spriteOffsetY are
	 * half sprite sizes per cell, and selectedCol and selectedRow each stay within 0..2.
	 */
	private static int currentLevel = 15, levelsCompleted = 0, boardTop,
			columnX[], rowY[], spriteOffsetX[], spriteOffsetY[],
			/* Pointer position */
			pointerX, pointerY, selectedCol = 1, selectedRow = 1;

	public static boolean musicOn = false;

	private static boolean vibrationOn = true;

	/**
	 * lastLevelStart marks the start of a loadLevel call, so its duration can be taken out of the
	 * timer. hiddenAt marks when play was paused, and CONTINUE adds the paused span to timerStart.
	 */
	private static long lastLevelStart, timerStart, hiddenAt;

	/**
	 * Width in pixels that has already been cut from the time bar, recomputed each playing frame
	 * from elapsedTime.
	 */
	private static int progressPixels = 0;

	/**
	 * Set when the player leaves a rank screen, so the next loadLevel for the same level loads it
	 * instead of showing the rank text again. loadLevel clears it.
	 */
	private static boolean levelRetry = false;

	private static boolean loading = false; // loads levels from JAR

	/**
	 * Together with tileHeights and tileOffsets, filled by the running-sum loop in the constructor
	 * from the chosen layout table.
	 */
	private static short[] glyphOffsets;

	private static byte[] tileHeights;

	private static short[] tileOffsets;

	private static int offsetSumX, offsetSumY;

	/**
	 * The screen starts on the splash. splashDelay is in milliseconds and is compared with the
	 * time since timerStart in run.
	 */
	private int screenState = INTRO_SCREEN, splashDelay = 3000;

	/**
	 * Per-frame amount by which updateScroll reduces the scroll speed toward zero.
	 */
	private static int scrollStep = 2;

	/**
	 * false while a finger drag is in progress. updateScroll applies inertia only when this is
	 * true.
	 */
	private static boolean dragIdle = true;

	/**
	 * contentHeight counts two lines fewer than the wrapped text has. viewHeight is the text area
	 * height, which shrinks on the game-over screen by the sprite height.
	 */
	private int contentHeight, viewHeight;

	/**
	 * run keeps looping only while this field refers to the running thread.
	 */
	private Thread gameThread;

	/**
	 * frameDelta is the time since the previous frame, set at the start of each frame and added to
	 * elapsedTime while playing.
	 */
	private static long lastFrameTime, frameDelta;

	/**
	 * Copied from keyState at every frame, so a held up or down key keeps scrolling through
	 * updateScroll.
	 */
	private boolean scrollUp, scrollDown;

	private static Random random = new Random();

	// Elapsed time in milliseconds
	private long elapsedTime = 0;

	// Last known pointer position
	private static int dragStartY = 0;

	/**
	 * Pixels added to scrollOffset per frame. Positive values move toward the top. It is set by
	 * keys and drags and decays in updateScroll.
	 */
	private static int scrollSpeed = 0;

	/**
	 * keyAction holds the getGameAction result of the last key, with 9999 meaning none. keyState
	 * is a bitmask of the constants at the end of the class.
	 */
	private static int keyAction = 9999, keyState = 0, lastKeyCode = 0;

	public GameCanvas() {

		textRenderer = new RichTextRenderer();

		textRenderer.clear();

		textRenderer.setFont(font);

		// Zero offsets mean an empty cell. loadLevel replaces them with half sprite sizes.
		spriteOffsetX = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };

		spriteOffsetY = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };

		// A failed load is only printed, and the images after the failing one in this block stay
		// null.
		try {
			fontImage = Image.createImage("/font.png");

			splashImage = Image.createImage("/splash.png");

			boardFrame = Image.createImage("/cas.png");

			pointerImage = Image.createImage("/rucka.png");

			pencilImage = Image.createImage("/ceruzka.png");

			arrowSprite = new AnimatedSprite("sipky.png", 1, 2);

		} catch (IOException e) {

			System.out.println("Exception :" + e);
		}

		// Same handling as above: the first failure stops the rest of this block and is only
		// printed.
		colorImages = new Image[9];

		try {
			colorImages[0] = Image.createImage("/zlta.png");

			colorImages[1] = Image.createImage("/fialova.png");

			colorImages[2] = Image.createImage("/cervena.png");

			colorImages[3] = Image.createImage("/hneda.png");

			colorImages[4] = Image.createImage("/modra.png");

			colorImages[5] = Image.createImage("/oranzova.png");

			colorImages[6] = Image.createImage("/tyrkysova.png");

			colorImages[7] = Image.createImage("/ruzova.png");

			colorImages[8] = Image.createImage("/zelena.png");

		} catch (Exception ex) {
			System.out.println("exception :" + ex);
		}

		// Labels are built once. The music and vibration entries start as OFF and ON to match the
		// initial musicOn and vibrationOn, and toggleOption rewrites them later.
		mainMenuItems = new String[] { localizer.get("START"),
				localizer.get("OPTIONS"), localizer.get("HELP"),
				localizer.get("QUIT") };

		pauseMenuItems = new String[] { localizer.get("CONTINUE"),
				localizer.get("MUSIC") + " " + localizer.get("OFF"),
				localizer.get("VIBRATION") + " " + localizer.get("ON"),
				localizer.get("MAIN_MENU") };

		optionsMenuItems = new String[] {
				localizer.get("MUSIC") + " " + localizer.get("OFF"),
				localizer.get("VIBRATION") + " " + localizer.get("ON"),
				localizer.get("BACK") };

		glyphOffsets = new short[TileLayouts.current.length];

		tileHeights = new byte[TileLayouts.current.length];

		tileOffsets = new short[TileLayouts.current.length];

		// Picks a glyph layout by exact screen size, and other sizes keep the table already in
		// TileLayouts.current. For example, 240x320 takes the large layout, 320x240 the medium
		// one, and 320x480 matches no branch.
		if ((getWidth() == 240)
				|| (getWidth() == 480 && (getHeight() == 320 || getHeight() == 360))) {
			TileLayouts.current = TileLayouts.layoutLarge;
		} else if (getWidth() == 176) {
			TileLayouts.current = TileLayouts.layoutMedium;
		} else if (getWidth() == 320 && getHeight() != 480) {
			TileLayouts.current = TileLayouts.layoutMedium;
		} else if (getWidth() == 128) {
			TileLayouts.current = TileLayouts.layoutSmall;
		}

		// Running sums: glyphOffsets holds each entry's x start and tileOffsets its y start. Every
		// height is its layout value plus 2, except the last. Example: layout {5, 6, 4} with both
		// sums at 0 gives x starts {0, 5, 11}, heights {7, 8, 4} and y starts {0, 7, 15}.
		for (int i = 0; i < TileLayouts.current.length; i++) {

			if (i != TileLayouts.current.length - 1) {
				tileHeights[i] = (byte) (TileLayouts.current[i] + 2);
			} else {
				tileHeights[i] = TileLayouts.current[i];
			}
			glyphOffsets[i] = (short) offsetSumX;

			tileOffsets[i] = (short) offsetSumY;

			offsetSumX += TileLayouts.current[i];

			offsetSumY += tileHeights[i];
		}

		// The font uses the x starts from glyphOffsets together with the widths in the chosen
		// layout.
		tileMap = new TileMap(fontImage, TileLayouts.layoutPositions,
				glyphOffsets, TileLayouts.current, 1, false);

		setFullScreenMode(true);

		// The thread runs from here on, but run does no work until this canvas is the current
		// displayable.
		gameThread = new Thread(this);

		gameThread.start();

		System.gc();

		// Sizes are read after switching to full-screen mode, and paint reads them once more on
		// its first call.
		Screen.width = getWidth();
		Screen.height = getHeight();

		// On screens wider than 176 the time bar sits one and a half lines down. For example,
		// lineHeight 12 gives (12 >> 1) * 3 = 18.
		if (Screen.width > 176) {
			boardTop = (tileMap.lineHeight() >> 1) * 3;
		} else {
			boardTop = 3;
		}

		// Text margin: 5 px at width 176, none at 128, and otherwise a tenth of the width, such as
		// 24 at width 240.
		if (Screen.width == 176) {
			margin = 5;
		} else if (Screen.width == 128) {
			margin = 0;
		} else {
			margin = (Screen.width / 10);
		}

		// Text area: the screen minus one bottom line for the soft keys and a margin above and
		// below.
		viewHeight = (Screen.height - tileMap.lineHeight() - (margin << 1));

		// Spreads the main menu over the band from height/6 to 5*height/6. For example, height 320
		// and lineHeight 12 give menuTop 53 and menuSpacing (212 - 48) / 4 = 41, which puts the
		// rows at y 53, 106, 159 and 212.
		menuTop = (Screen.height / 6);

		menuSpacing = ((menuTop << 2) - tileMap.lineHeight()
				* mainMenuItems.length)
				/ mainMenuItems.length;

		// Starts the splash timing that run compares with splashDelay.
		timerStart = System.currentTimeMillis();

	}

	protected final void hideNotify() {

		// hidden stays true until showNotify, so repeated hide notifications record hiddenAt only
		// once. A running level is moved to the pause menu with CONTINUE highlighted.
		if (!hidden) {

			hiddenAt = System.currentTimeMillis();

			hidden = true;

			shown = false;

			AppMidlet.soundPlayer.stopAll();

			if (screenState == PLAYING_SCREEN) {
				pauseSelection = 0; // Default to continue
				screenState = PAUSE_SCREEN;
			}
		}

	}

	protected final void showNotify() {

		// Restarts the menu sound with play(0, -1) only on screens outside a game. Level, pause,
		// rank, enigma and game-over screens stay silent when shown again.
		if (!shown) {

			shown = true;

			hidden = false;

			if (screenState != PLAYING_SCREEN
					&& screenState != PAUSE_SCREEN
					&& screenState != GAME_OVER_SCREEN
					&& screenState != RANKING_SCREEN
					&& screenState != ENIGMA_SCREEN) {

				AppMidlet.soundPlayer.play(0, -1);
			}
		}

	}

	public final void drawColorBar(int startX, int endX, int bitmapY,
			int bitmapIndex, Graphics g) {

		// Tiles the image rightward from startX. The count (endX - startX) / width + 1 makes the
		// last tile reach endX; for example, tile width 10 and a span of 25 give 3 tiles at
		// startX, +10 and +20.
		for (int i = 0; i < (endX - startX) / colorImages[bitmapIndex].getWidth() + 1; i++) {
			g.drawImage(colorImages[bitmapIndex], startX + i
					* colorImages[bitmapIndex].getWidth(), bitmapY,
					Graphics.LEFT | Graphics.VCENTER);
		}

	}

	private static void layoutGrid() {

		// Column centres at 1/6, 1/2 and 5/6 of the width. The last one divides first, so width
		// 240 gives 40, 120 and 200.
		columnX = new int[] { Screen.width / 6, Screen.width / 2,
				Screen.width / 6 * 5 };

		// Row centres use the same fractions of the area between boardTop and the soft-key line.
		rowY = new int[] {
				boardTop + (Screen.height - boardTop - tileMap.lineHeight()) / 6,
				boardTop + (Screen.height - boardTop - tileMap.lineHeight()) / 2,
				boardTop + (Screen.height - boardTop - tileMap.lineHeight()) / 6 * 5 };

	}

	private static void placePointer(int level) {

		// The level is 1-based. The grid is rebuilt on every call, so the pointer follows the
		// current Screen size. The cell index is 3 * row + column, and the per-level offsets nudge
		// the pointer onto that level's sprite position.
		level--;

		layoutGrid();

		pointerX = columnX[selectedCol]
				+ TileMap.columnOffsets[level][3 * selectedRow
						+ selectedCol];

		pointerY = rowY[selectedRow]
				+ TileMap.rowOffsets[level][3 * selectedRow
						+ selectedCol];

	}

	private void loadLevel(int level) {

		// While loading is true, paint draws nothing and the level selection is ignored.
		loading = true;

		lastLevelStart = System.currentTimeMillis();

		level--;

		System.out.println("ACTUAL LEVEL :" + currentLevel);

		// Rank levels show their rank text first, unless it was already shown
		if ((currentLevel != 8 && currentLevel != 13 && currentLevel != 18
				&& currentLevel != 32 && currentLevel != 37)
				|| levelRetry) {
			// Old sprites are released and garbage collected before the next level's images are
			// created.
			for (int i = 0; i < 9; i++) {
				TileMap.sprites[i] = null;
			}

			System.gc();

			for (int i = 0; i < 9; i++) {

				// An empty name marks an empty cell. Its sprite stays null, which the pointer and
				// selection code treat as nothing to pick.
				if (TileMap.spriteNames[level][i] != "") {

					final String spriteName = TileMap.spriteNames[level][i]
							+ ".png";
					TileMap.sprites[i] = new AnimatedSprite(spriteName, 3);

					// Half sizes let paint and the tap test centre each sprite on its cell point.
					spriteOffsetX[i] = TileMap.sprites[i].getWidth() >> 1;

					spriteOffsetY[i] = TileMap.sprites[i].getHeight() >> 1;

				} else {
					spriteOffsetX[i] = 0;
					spriteOffsetY[i] = 0;
				}
			}

			loading = false;

			// Some levels do not have a text
			if (TileMap.levelTexts[level] != "") {

				// Each level with a text starts with the pointer on the centre cell.
				selectedCol = 1;
				selectedRow = 1;

				placePointer(currentLevel);

				ParticleEffects.reset();

				textRenderer.clear();

				textRenderer.justified = (true);

				viewHeight = (Screen.height - tileMap.lineHeight() - (margin << 1));

				textLines = textRenderer.wrap(TileMap.levelTexts[level],
						Screen.width - (margin << 1));

				// Uses the same size-minus-two line count as the scroll checks in run. For
				// example, 12 lines at lineHeight 12 give 120, and with a viewHeight of 200 the
				// text is centred with scrollOffset (200 - 120) >> 1 = 40.
				contentHeight = (textLines.size() - 2)
						* tileMap.lineHeight();

				if ((textLines.size() - 2) * tileMap.lineHeight() < viewHeight) {
					scrollOffset = (viewHeight - (textLines.size() - 2)
							* tileMap.lineHeight()) >> 1;
					// Center vertically
				} else {
					scrollOffset = 0;
				}

				screenState = ENIGMA_SCREEN;

				// Only levels with a text raise levelsCompleted, so the number shown during play
				// counts those levels.
				levelsCompleted++;

			} else {
				// A level without a text starts playing at once, and the timer keeps the value
				// from before the load.
				screenState = PLAYING_SCREEN;
			}

		} else {

			// Rank levels stop here on a rank screen. The right soft key calls loadLevel again
			// with levelRetry set, which then takes the first branch.
			textRenderer.clear();

			textRenderer.justified = (true);

			String rankText = "";

			if (currentLevel == 8) {
				System.out.println("RANK1");
				rankText = localizer.get("RANK1");
			} else if (currentLevel == 13) {
				System.out.println("RANK2");
				rankText = localizer.get("RANK2");
			} else if (currentLevel == 18) {
				System.out.println("RANK3");
				rankText = localizer.get("RANK3");
			} else if (currentLevel == 32) {
				System.out.println("RANK4");
				rankText = localizer.get("RANK4");
			} else if (currentLevel == 37) {
				System.out.println("RANK5");
				rankText = localizer.get("RANK5");
			}

			viewHeight = (Screen.height - tileMap.lineHeight() - (margin << 1));

			textLines = textRenderer.wrap(rankText, Screen.width
					- (margin << 1));

			contentHeight = (textLines.size() - 2)
					* tileMap.lineHeight();

			if ((textLines.size() - 2) * tileMap.lineHeight() < viewHeight) {
				scrollOffset = (viewHeight - (textLines.size() - 2)
						* tileMap.lineHeight()) >> 1;
				// Center vertically
			} else {
				scrollOffset = 0;
			}

			// Plays sound 1 with the argument 1.
			AppMidlet.soundPlayer.play(1, 1);

			screenState = RANKING_SCREEN;

		}

		levelRetry = false;

		// So timer doesn't advance while loading
		timerStart += System.currentTimeMillis() - lastLevelStart;

		// Removes the load time from the level timer as well, so progressPixels does not jump
		// after a slow load.
		elapsedTime -= System.currentTimeMillis() - lastLevelStart;

		loading = false;
	}

	private void showGameOver() {

		// A new sprite is created on every game over. viewHeight below is reduced by its height,
		// so the text stays above it.
		gameOverSprite = new AnimatedSprite("hnedy.png", 3, 1);

		final String quotes;
		textRenderer.clear();

		textRenderer.justified = (true);

		// Chooses the quote by how far the player got: levels below 8, 8 to 12, 13 to 17, 18 to
		// 31, and 32 or more. These bands match the rank levels in loadLevel.
		if (currentLevel < 8) {
			quotes = localizer.get("GAME_OVER_1");
		} else if (currentLevel < 13) {
			quotes = localizer.get("GAME_OVER_2");
		} else if (currentLevel < 18) {
			quotes = localizer.get("GAME_OVER_3");
		} else if (currentLevel < 32) {
			quotes = localizer.get("GAME_OVER_4");
		} else {
			quotes = localizer.get("GAME_OVER_5");
		}

		viewHeight = (Screen.height - tileMap.lineHeight()
				- (margin << 1) - gameOverSprite.getHeight());

		textRenderer.clear();

		textRenderer.justified = (true);

		textLines = textRenderer.wrap(quotes, Screen.width
				- (margin << 1));

		contentHeight = (textLines.size() - 2) * tileMap.lineHeight();

		if ((textLines.size() - 2) * tileMap.lineHeight() < viewHeight) {
			scrollOffset = (viewHeight - (textLines.size() - 2)
					* tileMap.lineHeight()) >> 1; // Center vertically
		} else {
			scrollOffset = 0;
		}

		screenState = GAME_OVER_SCREEN;

		// Progress is reset here, so REPLAY and the menu's new game both start from level 1.
		currentLevel = 1;
		levelsCompleted = 1;

		AppMidlet.soundPlayer.play(2, 1);

	}

	private void updateScroll() {

		// A held up or down key overrides the speed at 4 pixels per frame before it is applied.
		if (scrollUp) {

			scrollSpeed = 4;

		} else if (scrollDown) {

			scrollSpeed = -4;

		}

		// While the user drags, pointerDragged moves the text itself, and the decay below waits
		// until the finger lifts. For example, a speed of 4 moves 4 pixels, then 2, then stops,
		// because scrollStep is 2.
		if (dragIdle) {
			if (scrollSpeed > 0) {

				scrollOffset = scrollOffset + (scrollSpeed);

				scrollSpeed -= (scrollStep);

				if (scrollSpeed < 0) {
					scrollSpeed = 0;
				}

				// Clamping to 0 also removes any centering gap once scrolling reaches the top.
				if (scrollOffset > 0) { // Reached top
					scrollOffset = 0;
					scrollSpeed = 0;
				}

			} else if (scrollSpeed < 0) {

				scrollOffset = scrollOffset + (scrollSpeed);

				scrollSpeed += (scrollStep);

				if (scrollSpeed > 0) {

					scrollSpeed = 0;

				}

				// The lowest allowed offset shows the last content line at the bottom of the view.
				if (scrollOffset < -(contentHeight - viewHeight)) {
					scrollOffset = -(contentHeight - viewHeight);
					scrollSpeed = 0;

				}
			}
		}

	}

	private void drawBackground(Graphics g) {
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Only distinctness matters for these values. screenState starts at INTRO_SCREEN.
	 */
	private static final int ENIGMA_SCREEN = 12;

	private static final int RANKING_SCREEN = 5;

	private static final int PAUSE_SCREEN = 6;

	private static final int OPTIONS_SCREEN = 7;

	private static final int MAIN_MENU_SCREEN = 2;

	private static final int PLAYING_SCREEN = 3;

	private static final int GAME_OVER_SCREEN = 4;

	private static final int INTRO_SCREEN = 10;

	private static final int MUSIC_PROMPT_SCREEN = 1;

	private static final int INSTRUCTION_SCREEN = 8;

	private static final int TEXT_PAGE_SCREEN = 9;

	private void drawMenu(String[] options, int selection, String left,
			String right, Graphics g) {

		drawBackground(g);

		for (int i = 0; i < options.length; i++) {

			// Each item is centred on its own width, at the same y that findMenuItem tests.
			final int option_x = (Screen.width - tileMap
					.textWidth(options[i])) >> 1;

			final int option_y = i * (tileMap.lineHeight() + menuSpacing)
					+ menuTop;

			tileMap.drawText(g, option_x, option_y, options[i]);

			if (selection == i) {
				// The pencil sits just right of the selected label, with its bottom at the label's
				// vertical middle.
				g.drawImage(pencilImage, option_x
						+ tileMap.textWidth(options[i]), option_y
						+ (tileMap.lineHeight() >> 1)
						- pencilImage.getHeight(), Graphics.LEFT
						| Graphics.TOP);
			}

		}

		drawSoftKeys(left, right, g);

	}

	private static void vibrate() {
		if (vibrationOn) {

			// Vibrates for 80 ms. Any Throwable from the platform is ignored, so a device without
			// vibration does not stop the caller.
			try {
				Display.getDisplay(AppMidlet.instance).vibrate(80);
			} catch (Throwable ex) {
			}
		}
	}

	private void toggleOption(int option) {

		// The option index follows the options menu order (0 music, 1 vibration, 2 back). The
		// pause menu calls this with 0 and 1 for its second and third rows, and both menus' labels
		// are rewritten so they always agree.
		if (option == 0) {
			if (musicOn) {

				AppMidlet.soundPlayer.stopAll();

				musicOn = false;

				optionsMenuItems[0] = localizer.get("MUSIC") + " "
						+ localizer.get("OFF");
				pauseMenuItems[1] = localizer.get("MUSIC") + " "
						+ localizer.get("OFF");

			} else {

				musicOn = true;

				optionsMenuItems[0] = localizer.get("MUSIC") + " "
						+ localizer.get("ON");
				pauseMenuItems[1] = localizer.get("MUSIC") + " "
						+ localizer.get("ON");

				// Start menu music right away unless paused
				if (screenState != PAUSE_SCREEN) {

					AppMidlet.soundPlayer.play(0, -1);

				}
			}
		} else if (option == 1) {
			if (vibrationOn) {

				vibrationOn = false;

				optionsMenuItems[1] = localizer.get("VIBRATION") + " "
						+ localizer.get("OFF");

				pauseMenuItems[2] = localizer.get("VIBRATION") + " "
						+ localizer.get("OFF");

			} else {

				vibrationOn = true;

				optionsMenuItems[1] = localizer.get("VIBRATION") + " "
						+ localizer.get("ON");
				pauseMenuItems[2] = localizer.get("VIBRATION") + " "
						+ localizer.get("ON");

				// A single short vibration confirms that vibration was switched on.
				vibrate();

			}
		} else if (option == 2) { // Go back
			screenState = MAIN_MENU_SCREEN;
		}
	}

	private void drawSoftKeys(String leftText, String rightText, Graphics g) {

		g.setColor(0xFFFFFF);

		// Labels are drawn on the bottom line, the left one flush left and the right one flush
		// right. The widths are kept as tap zones, and a label with no text leaves a zero-width
		// zone.
		if (leftText != "") {
			leftSoftWidth = tileMap.textWidth(leftText);
			tileMap.drawText(g, 0, Screen.height - tileMap.lineHeight() - 1,
					leftText);
		} else {
			leftSoftWidth = 0;
		}

		if (rightText != "") {
			rightSoftWidth = tileMap.textWidth(rightText);

			tileMap.drawText(g, Screen.width - tileMap.textWidth(rightText)
					- 1, Screen.height - tileMap.lineHeight() - 1, rightText);

		} else {
			rightSoftWidth = 0;
		}
	}

	public final void paint(Graphics g) {

		// The canvas size is read again on the first paint.
		if (needsSizeInit) {
			Screen.width = getWidth();
			Screen.height = getHeight();

			needsSizeInit = false;
		}

		// Skips the whole frame during a level load.
		if (!loading) { // otherwise unusable background

			g.setFont(font);

			g.setClip(0, 0, Screen.width, Screen.height);

			switch (screenState) {

			case MUSIC_PROMPT_SCREEN: {

				drawBackground(g);

				// The shift binds after the minus, so this is (width - textWidth) >> 1, which
				// centres the prompt.
				tileMap.drawText(g, Screen.width
						- tileMap.textWidth(localizer.get("ENABLE_SOUNDS")) >> 1,
						Screen.height - tileMap.lineHeight() >> 1, localizer
								.get("ENABLE_SOUNDS"));

				drawSoftKeys(localizer.get("ON"), localizer.get("OFF"),
						g);

			}
				break;

			case MAIN_MENU_SCREEN: {

				drawMenu(mainMenuItems, mainMenuSelection,
						localizer.get("SELECT"), "", g);

			}
				break;

			case PLAYING_SCREEN: {

				g.drawImage(background, 0, 0, Graphics.TOP
						| Graphics.LEFT);

				// The level number is shown only on screens wider than 176 and reads
				// levelsCompleted - 1.
				if (Screen.width > 176) {
					tileMap.drawText(g, Screen.width
							- tileMap.textWidth("LEVEL "
									+ levelsCompleted) >> 1, tileMap
							.lineHeight() >> 2, "LEVEL "
							+ (levelsCompleted - 1));
				}

				// i is the row and k the column. Each non-empty cell's sprite is placed at its
				// grid point plus the level offset, minus its half size, and then animated.
				for (int i = 0; i < 3; i++) {
					for (int k = 0; k < 3; k++) {

						if (TileMap.spriteNames[currentLevel - 1][i
								* 3 + k] != "") {

							final int spriteX = columnX[k]
									+ TileMap.columnOffsets[currentLevel - 1][i
											* 3 + k]
									- spriteOffsetX[i * 3 + k];

							final int spriteY = rowY[i]
									+ TileMap.rowOffsets[currentLevel - 1][i
											* 3 + k]
									- spriteOffsetY[i * 3 + k];

							TileMap.sprites[i * 3 + k].setPosition(
									spriteX, spriteY);

							TileMap.sprites[i * 3 + k].animate(g);
						}
					}
				}

				// For displayed levels 11 to 14, two localized labels are added. Levels 11 and 12
				// place them beside the middle row's left and right cells, with the texts swapped
				// in 12. Levels 13 and 14 place them beside the middle column's top and bottom
				// cells, again swapped in 14.
				if (levelsCompleted - 1 == 11) {
					tileMap.drawText(g, columnX[0] - spriteOffsetX[3],
							rowY[1] + spriteOffsetY[3], localizer.get("LEFT"));
					tileMap.drawText(g, columnX[2]
							+ spriteOffsetX[3]
							- tileMap.textWidth(localizer.get("RIGHT")),
							rowY[1] + spriteOffsetY[5],
							localizer.get("RIGHT"));
				} else if (levelsCompleted - 1 == 12) {
					tileMap.drawText(g, columnX[0] - spriteOffsetX[3],
							rowY[1] + spriteOffsetY[3],
							localizer.get("RIGHT"));
					tileMap.drawText(g, columnX[2]
							+ spriteOffsetX[3]
							- tileMap.textWidth(localizer.get("LEFT")),
							rowY[1] + spriteOffsetY[5], localizer.get("LEFT"));
				} else if (levelsCompleted - 1 == 13) {
					tileMap.drawText(g, columnX[1]
							- (tileMap.textWidth(localizer.get("UPPER")) >> 1),
							rowY[0] + spriteOffsetY[1], localizer.get("UPPER"));
					tileMap.drawText(g, columnX[1]
							- (tileMap.textWidth(localizer.get("DOWN")) >> 1),
							rowY[2] - spriteOffsetY[7] - tileMap.lineHeight(),
							localizer.get("DOWN"));
				} else if (levelsCompleted - 1 == 14) {
					tileMap.drawText(g, columnX[1]
							- (tileMap.textWidth(localizer.get("DOWN")) >> 1),
							rowY[0] + spriteOffsetY[1], localizer.get("DOWN"));
					tileMap.drawText(g, columnX[1]
							- (tileMap.textWidth(localizer.get("UPPER")) >> 1),
							rowY[2] - spriteOffsetY[7] - tileMap.lineHeight(),
							localizer.get("UPPER"));
				}

				// Remaining time: the frame is clipped as time runs out
				g.setClip(0, 0, boardFrame.getWidth() - progressPixels,
						boardTop + boardFrame.getHeight());

				// Screens 128 px high draw a 2 px black strip instead of the frame image.
				if (Screen.height == 128) {

					g.setColor(0);

					g
							.fillRect(0, 0, Screen.width,
									2);
				} else {

					g.drawImage(boardFrame, 0, boardTop, Graphics.TOP
							| Graphics.LEFT);
				}

				g.setClip(0, 0, Screen.width, Screen.height);

				// Particles are drawn over the time bar, and the pointer is drawn over everything
				// else.
				ParticleEffects.draw(g);

				g.drawImage(pointerImage, pointerX
						- (pointerImage.getWidth() >> 1), pointerY
						- (pointerImage.getHeight() >> 1), Graphics.TOP
						| Graphics.LEFT);

				drawSoftKeys(localizer.get("SELECT"), localizer.get("MENU"),
						g);

			}
				break;

			case GAME_OVER_SCREEN: {

				g
						.drawImage(background, 0, 0, Graphics.TOP
								| Graphics.LEFT);

				textRenderer.setFont(font);

				// Clips the text to the area above the game-over sprite. The sprite is then
				// centred just above the soft-key line.
				g.setClip(margin, margin,
						Screen.width - (margin << 1), Screen.height
								- tileMap.lineHeight() - (margin << 1)
								- gameOverSprite.getHeight());

				textRenderer.drawLines(textLines, 0, margin, margin
						+ scrollOffset, Screen.width - (margin << 1),
						textLines.size() * tileMap.lineHeight(), g);

				g.setClip(0, 0, Screen.width, Screen.height);

				gameOverSprite.setPosition(
						(Screen.width - gameOverSprite.getWidth()) >> 1,
						Screen.height - gameOverSprite.getHeight()
								- tileMap.lineHeight());
				gameOverSprite.paint(g);

				drawSoftKeys(localizer.get("REPLAY"), localizer.get("MENU"),
						g);

			}
				break;

			case RANKING_SCREEN: {

				g
						.drawImage(background, 0, 0, Graphics.TOP
								| Graphics.LEFT);

				g.setColor(0xFFFFFF);

				textRenderer.setFont(font);

				// The text is clipped to the margins and the soft-key line, so scrolled lines do
				// not paint over the labels.
				g.setClip(margin, margin,
						Screen.width - (margin << 1), Screen.height
								- tileMap.lineHeight() - (margin << 1));

				textRenderer.drawLines(textLines, 0, margin, margin
						+ scrollOffset, Screen.width - (margin << 1),
						textLines.size() * tileMap.lineHeight(), g);

				g.setClip(0, 0, Screen.width, Screen.height);

				if (levelsCompleted > 23) { // Last rank reached
					drawSoftKeys("", localizer.get("MENU"), g);
				} else {
					drawSoftKeys("", localizer.get("NEXT"), g);
				}

			}
				break;

			case ENIGMA_SCREEN: {

				g
						.drawImage(background, 0, 0, Graphics.TOP
								| Graphics.LEFT);

				g.setColor(0xFFFFFF);

				textRenderer.setFont(font);

				g.setClip(margin, margin,
						Screen.width - (margin << 1), Screen.height
								- tileMap.lineHeight() - (margin << 1));

				textRenderer.drawLines(textLines, 0, margin, margin
						+ scrollOffset, Screen.width - (margin << 1),
						textLines.size() * tileMap.lineHeight(), g);

				g.setClip(0, 0, Screen.width, Screen.height);

				// Draw arrows AFTER text
				if (scrollOffset < 0) {
					arrowSprite.setFrame(0);

					arrowSprite.setPosition(
							(Screen.width - arrowSprite.getWidth()) >> 1,
							margin - arrowSprite.getHeight());

					arrowSprite.paint(g);
				}

				// A down arrow appears while content remains below the view. It sits just above
				// the soft-key line.
				if (contentHeight > viewHeight
						&& scrollOffset > -(contentHeight - viewHeight)) {

					arrowSprite.setFrame(1);

					arrowSprite.setPosition(
							(Screen.width - arrowSprite.getWidth()) >> 1,
							Screen.height - margin - tileMap.lineHeight());

					arrowSprite.paint(g);
				}

				drawSoftKeys("", "PLAY", g);

			}
				break;

			case INSTRUCTION_SCREEN: {

				g
						.drawImage(background, 0, 0, Graphics.TOP
								| Graphics.LEFT);

				g.setColor(0xFFFFFF);

				textRenderer.setFont(font);

				g.setClip(margin, margin,
						Screen.width - (margin << 1), Screen.height
								- tileMap.lineHeight() - (margin << 1));

				textRenderer.drawLines(instructionLines, 0, margin,
						margin + scrollOffset, Screen.width
								- (margin << 1), instructionLines.size()
								* tileMap.lineHeight(), g);

				g.setClip(0, 0, Screen.width, Screen.height);

				// Draw arrows AFTER text
				if (scrollOffset < 0) {
					arrowSprite.setFrame(0);

					arrowSprite.setPosition(
							(Screen.width - arrowSprite.getWidth()) >> 1,
							margin - arrowSprite.getHeight());

					arrowSprite.paint(g);
				}

				if (contentHeight > viewHeight
						&& scrollOffset > -(contentHeight - viewHeight)) {

					arrowSprite.setFrame(1);

					arrowSprite.setPosition(
							(Screen.width - arrowSprite.getWidth()) >> 1,
							Screen.height - margin - tileMap.lineHeight());

					arrowSprite.paint(g);
				}

				drawSoftKeys(localizer.get("BACK"), "", g);

			}
				break;

			case TEXT_PAGE_SCREEN: {

				g
						.drawImage(background, 0, 0, Graphics.TOP
								| Graphics.LEFT);

				g.setColor(0xFFFFFF);

				textRenderer.setFont(font);

				// The page is inset by 10 px on each side and leaves two font lines free at the
				// bottom.
				textRenderer.drawLines(null, 0, 10, 10, Screen.width - 20,
						Screen.height - 20 - (font.getHeight() << 1), g);

				drawSoftKeys(localizer.get("BACK"), "", g);

			}
				break;

			case INTRO_SCREEN:

				// The splash is centred until run replaces the screen.
				g.drawImage(splashImage, (Screen.width >> 1),
						(Screen.height >> 1), Graphics.HCENTER
								| Graphics.VCENTER);
				break;

			case OPTIONS_SCREEN:

				drawMenu(optionsMenuItems, optionsSelection, localizer
						.get("SELECT"), "", g);

				break;

			case PAUSE_SCREEN:

				drawBackground(g);

				drawMenu(pauseMenuItems, pauseSelection, localizer
						.get("SELECT"), "", g);

				break;
			}
		}
	}

	private static int randomStep() {
		// Java keeps the sign of the dividend in %, so the result ranges from -2 to 2.
		final int radius = 3;
		return random.nextInt() % radius;
	}

	private static int randomBelow(int maxValue) {
		// The remainder lies strictly between -maxValue and maxValue, so its absolute value falls
		// in 0..maxValue-1. For example, randomBelow(9) yields a valid cell index.
		return Math.abs((random.nextInt() % maxValue));
	}

	// Game loop thread
	public final void run() {
		long currentTime;

		// Steps a frame only when this canvas is shown and at least 45 ms have passed since the
		// end of the previous frame.
		while (gameThread == Thread.currentThread()) {

			currentTime = System.currentTimeMillis();

			if (Display.getDisplay(AppMidlet.instance).getCurrent() == this) {

				if (currentTime - lastFrameTime >= 45) {

					frameDelta = currentTime - lastFrameTime;

					scrollUp = (keyState & UP_PRESSED) != 0;
					scrollDown = (keyState & DOWN_PRESSED) != 0;

					switch (screenState) {

					case INTRO_SCREEN:

						// After splashDelay ms (3000 by default), the grid is laid out, the splash
						// image is dropped for collection and the background is loaded. The screen
						// then moves to the music prompt.
						if (System.currentTimeMillis() - timerStart > splashDelay) {

							layoutGrid();

							menuScreen = new MainMenu();

							screenState = MUSIC_PROMPT_SCREEN;

							splashImage = null;

							// Unload splash
							System.gc();

							try {
								background = Image
										.createImage("/bck.png");
							} catch (Exception ex) {
							}

						}

						break;

					case PLAYING_SCREEN:

						// About one frame in twenty, a random cell's sprite has its repeat count
						// raised by one. Empty cells are skipped.
						if (randomBelow(20) == 0) {

							// Random sprite from all
							// available
							final int spriteIndex = randomBelow(9);

							final AnimatedSprite sprite = TileMap.sprites[spriteIndex];

							if (sprite != null) {

								sprite.setRepeatCount(sprite.getRepeatCount() + 1);
							}

						}
						elapsedTime = elapsedTime + (frameDelta);

						// Visible progress bar
						progressPixels = (int) elapsedTime / (10000 / boardFrame.getWidth());

						// Four particles per frame start at the bar's shrinking right edge, at its
						// vertical centre. They get random steps from -2 to 2 and a last argument
						// of 1 or 2.
						for (int i = 0; i < 4; i++) {

							ParticleEffects
									.spawn(
											boardFrame.getWidth()
													- progressPixels
													- 1,
											boardTop
													+ (boardFrame
															.getHeight() >> 1),
											Screen.height, randomStep(),
											randomStep(), 1 + randomBelow(2));

						}

						if (screenState == PLAYING_SCREEN && !loading) {

							// Time runs out once the cut exceeds the frame width. On displayed
							// levels 9, 16 and 23, running out loads the next level instead of
							// ending the game.
							if (progressPixels > boardFrame.getWidth()) {

								// Time is up

								if ((levelsCompleted - 1) != 9
										&& (levelsCompleted - 1) != 16
										&& (levelsCompleted - 1) != 23) {

									showGameOver();

								} else {

									currentLevel++;

									loadLevel(currentLevel);

								}

							}

						}

						ParticleEffects.update();

						break;

					case GAME_OVER_SCREEN:

						// Scroll only if text is
						// beyond the visible area
						if ((textLines.size() - 2)
								* tileMap.lineHeight() >= viewHeight) {
							updateScroll();
						}
						break;

					case ENIGMA_SCREEN:

						// Scroll only if text is
						// beyond the visible area
						if ((textLines.size() - 2)
								* tileMap.lineHeight() >= viewHeight) {
							updateScroll();
						}
						break;

					case RANKING_SCREEN:

						// Scroll only if text is
						// beyond the visible area
						if ((textLines.size() - 2)
								* tileMap.lineHeight() >= viewHeight) {
							updateScroll();
						}
						break;

					case INSTRUCTION_SCREEN:

						// Scroll only if text is
						// beyond the visible area
						if ((instructionLines.size() - 2)
								* tileMap.lineHeight() >= viewHeight) {
							updateScroll();
						}
						break;

					} // switch

					repaint();

					// The frame end is stamped after repaint is requested, so the 45 ms gap is
					// measured from here.
					lastFrameTime = System.currentTimeMillis();

					frameDelta = lastFrameTime - currentTime;

				}
			}
		} // while
	} // run

	protected final void pointerReleased(int x, int y) {

		// Lifting the finger lets updateScroll continue with the last drag speed.
		dragIdle = true;

	}

	private static int findMenuItem(int itemCount, int y) {

		// Returns -9999 when no row matches. Each row's band reaches half a line above and below
		// the label, and a later row wins where bands overlap. With the constructor example
		// (menuTop 53, lineHeight 12), row 0 accepts 47 < y < 71.
		int result = -9999;

		for (int i = 0; i < itemCount; i++) {
			if (y > i * (tileMap.lineHeight() + menuSpacing) + menuTop
					- (tileMap.lineHeight() >> 1)
					&& y < i * (tileMap.lineHeight() + menuSpacing)
							+ menuTop + tileMap.lineHeight()
							+ (tileMap.lineHeight() >> 1)) {

				result = i;
			}
		}

		return result;

	}

	private void handleSoftKeyTap(int x, int y) {

		// Soft keys
		if (y > Screen.height - tileMap.lineHeight()) {

			if (x < leftSoftWidth) {
				handleKeyAction(-6);
			} else if (x > Screen.width - rightSoftWidth) {

				handleKeyAction(-7);
			}
		}
	}

	protected final void pointerPressed(int x, int y) {

		// Clears the last key's game action, so handleKeyAction reacts only to the explicit codes
		// passed from here.
		lastKeyCode = 9999;

		keyAction = 9999;

		switch (screenState) {

		case MUSIC_PROMPT_SCREEN:
			handleSoftKeyTap(x, y);
			break;

		case MAIN_MENU_SCREEN:

			// Tapping the highlighted item activates it; tapping another item only moves the
			// highlight. KEY_NUM5 is the select key.
			if (findMenuItem(mainMenuItems.length, y) != -9999) {

				if (findMenuItem(mainMenuItems.length, y) == mainMenuSelection) {

					handleKeyAction(KEY_NUM5); // select

				} else {

					mainMenuSelection = findMenuItem(
							mainMenuItems.length, y);

				}

			}
			handleSoftKeyTap(x, y);
			break;

		case PLAYING_SCREEN:

			handleSoftKeyTap(x, y);

			// Hit test per cell: the sprite's box around its cell point, widened by 10 px on each
			// side. The first hit in row order moves the pointer there and selects it as the
			// select key would.
			for (int i = 0; i < 3; i++) {
				for (int k = 0; k < 3; k++) {

					// This check skips empty sprites
					if (TileMap.sprites[i * 3 + k] != null) {

						if ((x > (columnX[k]
								+ TileMap.columnOffsets[currentLevel - 1][i
										* 3 + k]
								- (TileMap.sprites[i * 3 + k]
										.getWidth() >> 1) - 10))
								&& (x < (columnX[k]
										+ TileMap.columnOffsets[currentLevel - 1][i
												* 3 + k]
										+ (TileMap.sprites[i * 3 + k]
												.getWidth() >> 1) + 10))
								&& (y > (rowY[i]
										+ TileMap.rowOffsets[currentLevel - 1][i
												* 3 + k]
										- (TileMap.sprites[i * 3 + k]
												.getHeight() >> 1) - 10))
								&& (y < (rowY[i]
										+ TileMap.rowOffsets[currentLevel - 1][i
												* 3 + k]
										+ (TileMap.sprites[i * 3 + k]
												.getHeight() >> 1) + 10))) {

							// On a sprite
							selectedCol = k;
							selectedRow = i;

							placePointer(currentLevel);

							handleKeyAction(KEY_NUM5);

							return;
						}
					}
				}
			}

			break;

		case GAME_OVER_SCREEN:
		case RANKING_SCREEN:

			// Stores the touch y as the drag origin for pointerDragged.
			dragStartY = y;
			handleSoftKeyTap(x, y);
			break;

		case PAUSE_SCREEN:
			if (findMenuItem(pauseMenuItems.length, y) != -9999) {

				if (findMenuItem(pauseMenuItems.length, y) == pauseSelection) {

					handleKeyAction(KEY_NUM5); // select

				} else {

					pauseSelection = findMenuItem(
							pauseMenuItems.length, y);

				}

			}
			handleSoftKeyTap(x, y);
			break;

		case OPTIONS_SCREEN:

			if (findMenuItem(optionsMenuItems.length, y) != -9999) {

				if (findMenuItem(optionsMenuItems.length, y) == optionsSelection) {

					handleKeyAction(KEY_NUM5); // select

				} else {

					optionsSelection = findMenuItem(
							optionsMenuItems.length, y);

				}

			}
			handleSoftKeyTap(x, y);

			break;

		case INSTRUCTION_SCREEN:
		case ENIGMA_SCREEN:

			// Start dragging only inside the text area
			if (x > margin && x < Screen.width - (margin << 1)
					&& y > margin
					&& y < Screen.height - tileMap.lineHeight()
							- (margin << 1)) {
				dragStartY = y;
				dragIdle = false;
			}
			handleSoftKeyTap(x, y);
			break;

		case TEXT_PAGE_SCREEN:

			// Taps in the top half act like key 2 (up) and those in the lower half like key 8
			// (down).
			if (y < (Screen.height >> 1)) {
				handleKeyAction('2');
			} else {
				handleKeyAction('8');
			}
			handleSoftKeyTap(x, y);
			break;
		}

	}

	protected final void pointerDragged(int x, int y) {
		switch (screenState) {

		case ENIGMA_SCREEN:
		case RANKING_SCREEN:
		case GAME_OVER_SCREEN:

			// Scroll only if text is beyond the visible
			// area
			if ((textLines.size() - 2) * tileMap.lineHeight() >= viewHeight) {
				if (x > margin
						&& x < Screen.width - (margin << 1)
						&& y > margin
						&& y < Screen.height - tileMap.lineHeight()
								- (margin << 1)) {

					// A dragStartY of -9999 is treated as having no drag origin.
					if (dragStartY != -9999) {
						if (y < dragStartY) {
							// The change in y since the last event both moves the text and becomes
							// scrollSpeed for inertia. For example, moving from 150 to 140 gives
							// speed -10 and shifts the text up by 10. The drag itself does not
							// clamp; updateScroll clamps while it applies speed.
							scrollSpeed = -(dragStartY - y);
						} else {
							scrollSpeed = y - dragStartY;
						}
						scrollOffset = scrollOffset + scrollSpeed;

						dragStartY = y;
						dragIdle = false;
					}
				}
			}
			break;

		case INSTRUCTION_SCREEN:

			// The help page scrolls on drag without the length check above.
			if (x > margin && x < Screen.width - (margin << 1)
					&& y > margin
					&& y < Screen.height - tileMap.lineHeight()
							- (margin << 1)) {

				if (y < dragStartY) {
					scrollSpeed = -(dragStartY - y);
				} else {
					scrollSpeed = y - dragStartY;
				}
				scrollOffset = scrollOffset + scrollSpeed;

				dragStartY = y;
				dragIdle = false;

			}
			break;
		} // Switch
	}

	protected final void keyPressed(int i) {

		lastKeyCode = i;

		keyAction = 9999;

		// Soft-key codes are passed on raw. Every other key is also mapped through getGameAction,
		// so arrow keys match the Canvas direction and FIRE checks in handleKeyAction.
		if (lastKeyCode != -6 && lastKeyCode != -7) {

			keyAction = getGameAction(i);

		}

		handleKeyAction(i);

	}

	private void handleKeyAction(int i) {

		// Keys 1, 3, 7 and 9 only set a pair of diagonal bits, clear the opposite pair and return,
		// with no effect on menus or the grid.
		if (i == '9') {
			keyState |= (DOWN_PRESSED | RIGHT_PRESSED);
			keyState &= (~(UP_PRESSED | LEFT_PRESSED));
			return;
		}

		if (i == '3') {
			keyState |= (UP_PRESSED | RIGHT_PRESSED);
			keyState &= (~(DOWN_PRESSED | LEFT_PRESSED));
			return;
		}

		if (i == '7') {
			keyState |= (DOWN_PRESSED | LEFT_PRESSED);
			keyState &= (~(UP_PRESSED | RIGHT_PRESSED));
			return;
		}

		if (i == '1') {
			keyState |= (UP_PRESSED | LEFT_PRESSED);
			keyState &= (~(RIGHT_PRESSED | DOWN_PRESSED));
			return;
		}

		if ((i == '8') || keyAction == Canvas.DOWN) {

			keyState |= DOWN_PRESSED;

			switch (screenState) {

			case MAIN_MENU_SCREEN:

				// Menu selections wrap around. With four items, moving down from index 3 returns
				// to 0.
				if (mainMenuSelection == mainMenuItems.length - 1) {
					mainMenuSelection = 0;
				} else {
					mainMenuSelection++;
				}
				break;

			case PLAYING_SCREEN:

				// Moving down from the bottom row wraps to the top row and resets the column to
				// the middle one.
				if (selectedRow == 2) {

					selectedCol = 1; // Default to middle
					// column on new row
					selectedRow = 0;

				} else {

					selectedRow++;

				}

				placePointer(currentLevel);

				break;

			case GAME_OVER_SCREEN:
			case ENIGMA_SCREEN:
			case INSTRUCTION_SCREEN: // Gradual scroll
				// Sets a downward scroll speed that updateScroll applies from the next frame.
				scrollSpeed = -4;
				break;

			case PAUSE_SCREEN:

				if (pauseSelection == pauseMenuItems.length - 1) {
					pauseSelection = 0;
				} else {
					pauseSelection++;
				}
				break;

			case OPTIONS_SCREEN:

				if (optionsSelection == optionsMenuItems.length - 1) {
					optionsSelection = 0;
				} else {
					optionsSelection++;
				}

				break;
			}
			return;
		}

		if ((i == '2') || keyAction == Canvas.UP) {

			keyState |= UP_PRESSED;

			switch (screenState) {

			case MAIN_MENU_SCREEN:

				if (mainMenuSelection == 0) {
					mainMenuSelection = mainMenuItems.length - 1;
				} else {
					mainMenuSelection--;
				}
				break;

			case PLAYING_SCREEN:

				// Moving up from the top row wraps to the bottom row and keeps the column.
				if (selectedRow == 0) {

					selectedRow = 2; // Bottom row

				} else {

					selectedRow--;
				}

				placePointer(currentLevel);

				break;

			case GAME_OVER_SCREEN:
			case ENIGMA_SCREEN:
			case INSTRUCTION_SCREEN: // Gradual scroll
				scrollSpeed = 4;
				break;

			case PAUSE_SCREEN:

				if (pauseSelection == 0) {
					pauseSelection = pauseMenuItems.length - 1;
				} else {
					pauseSelection--;
				}
				break;

			case OPTIONS_SCREEN:

				if (optionsSelection == 0) {
					optionsSelection = optionsMenuItems.length - 1;
				} else {
					optionsSelection--;
				}
				break;

			}
			return;
		}

		if ((i == '4') || keyAction == Canvas.LEFT) {

			keyState |= LEFT_PRESSED;

			keyState &= (~RIGHT_PRESSED);

			switch (screenState) {

			case PLAYING_SCREEN:

				// Columns wrap at both ends here and in the right-key branch below.
				if (selectedCol == 0) {
					selectedCol = 2;
				} else {
					selectedCol--;
				}

				placePointer(currentLevel);

				break;

			}
			return;
		}

		if ((i == '6') || keyAction == Canvas.RIGHT) {

			keyState |= RIGHT_PRESSED;

			keyState &= (~LEFT_PRESSED);

			switch (screenState) {

			case PLAYING_SCREEN:

				if (selectedCol == 2) {

					selectedCol = 0;

				} else {

					selectedCol++;

				}

				placePointer(currentLevel);

				break;

			}
			return;
		}

		if ((i == '5') || keyAction == (Canvas.FIRE)) {

			keyState += FIRE_PRESSED;

			switch (screenState) {

			case MAIN_MENU_SCREEN:

				switch (mainMenuSelection) {

				case 0: // NEW GAME

					// The counters must be reset before loadLevel, which reads currentLevel to
					// pick sprites, texts and rank screens.
					currentLevel = 1;
					levelsCompleted = 1;

					loadLevel(currentLevel);

					AppMidlet.soundPlayer.stopAll();

					break;

				case 1: // OPTIONS

					screenState = OPTIONS_SCREEN;
					break;

				case 2: // HELP

					// The help text is wrapped without justification and shown from the top.
					textRenderer.clear();
					textRenderer.setFont(font);
					textRenderer.justified = (false);

					instructionLines = textRenderer.wrap(
							localizer.get("INST_TXT"), Screen.width
									- (margin << 1));

					contentHeight = (instructionLines.size() - 2)
							* tileMap.lineHeight();
					scrollOffset = 0;
					screenState = INSTRUCTION_SCREEN;
					break;

				case 3: // QUIT

					AppMidlet.showEndAd();
					break;
				}
				break;

			case PLAYING_SCREEN:

				// Skip input if level is loading
				if (!loading) {

					// A cell with a sprite whose advances flag is set loads the next level. A
					// wrong cell and an empty cell both end the game, with the pointer reset to
					// the bottom middle cell using level 1 offsets.
					if (null != TileMap.sprites[selectedRow
							* 3 + selectedCol]) {

						if (TileMap.advances[currentLevel - 1][selectedRow
								* 3 + selectedCol]) {

							vibrate();

							currentLevel++;

							loadLevel(currentLevel);

						} else { // Game Over

							selectedCol = 1;
							selectedRow = 2;

							placePointer(1);

							showGameOver();
						}

					} else {

						// Nothing selected counts as a wrong answer

						selectedCol = 1;
						selectedRow = 2;

						placePointer(1);

						showGameOver();

					}
				}
				break;

			case GAME_OVER_SCREEN:

				break;

			case RANKING_SCREEN:

				break;

			case INSTRUCTION_SCREEN:

				screenState = MAIN_MENU_SCREEN;

				break;

			case TEXT_PAGE_SCREEN:

				screenState = MAIN_MENU_SCREEN;

				break;

			case PAUSE_SCREEN:

				switch (pauseSelection) {

				case 0: // CONTINUE

					// Shifts timerStart by the paused span. hiddenAt is set both by hideNotify and
					// by the pause soft key.
					screenState = PLAYING_SCREEN;
					timerStart += System.currentTimeMillis()
							- hiddenAt;
					break;

				case 1: // TOGGLE MUSIC

					toggleOption(0);
					break;

				case 2: // TOGGLE VIBRATION

					toggleOption(1);

					break;

				case 3: // QUIT

					screenState = MAIN_MENU_SCREEN;
					currentLevel = 1;
					levelsCompleted = 1;
					AppMidlet.soundPlayer.play(0, -1);
					break;
				}

				break;

			case OPTIONS_SCREEN:

				toggleOption(optionsSelection);
				break;
			}
			return;
		}

		if (i == -6) {
			keyState |= SOFT_LEFT;
			// The left soft key is ignored while a level loads.
			if (!loading) {
				switch (screenState) {
				case MUSIC_PROMPT_SCREEN:

					// musicOn starts false, so accepting the prompt switches music on through the
					// same path as the options menu.
					toggleOption(0);

					popupSprite = new AnimatedSprite("cerveny.png", 2);

					popupSprite.setRepeatCount(-1);

					screenState = MAIN_MENU_SCREEN;

					timerStart = System.currentTimeMillis();

					break;

				case MAIN_MENU_SCREEN:

					handleKeyAction(KEY_NUM5); // imitating
					// joystick
					// pressed

					break;

				case PLAYING_SCREEN:

					handleKeyAction(KEY_NUM5); // imitating
					// joystick
					// pressed

					break;

				case OPTIONS_SCREEN:

					// Same as select in options
					// menu
					handleKeyAction(KEY_NUM5);

					break;

				case PAUSE_SCREEN:

					// Same as select in options
					// menu
					handleKeyAction(KEY_NUM5);

					break;

				case GAME_OVER_SCREEN: // RESTART GAME

					currentLevel = 1; // Start at the
					// beginning
					levelsCompleted = 1;

					loadLevel(currentLevel);

					break;

				case RANKING_SCREEN:

					handleKeyAction(KEY_NUM5); // imitating
					// joystick
					// pressed
					break;

				case INSTRUCTION_SCREEN:

					handleKeyAction(KEY_NUM5);

					break;

				case TEXT_PAGE_SCREEN:

					handleKeyAction(KEY_NUM5);

					break;
				}
			}

		} else if (i == -7) {
			keyState |= SOFT_RIGHT;

			switch (screenState) {

			case MUSIC_PROMPT_SCREEN:

				// Declining the prompt leaves music off. Otherwise it reaches the main menu like
				// the left key, with a different second argument for the popup sprite.
				popupSprite = new AnimatedSprite("cerveny.png", 3);

				popupSprite.setRepeatCount(-1);

				screenState = MAIN_MENU_SCREEN;

				timerStart = System.currentTimeMillis();

				break;

			case PLAYING_SCREEN: // PAUSE

				// Pausing records hiddenAt, which CONTINUE uses to move timerStart.
				pauseSelection = 0; // Default to
				// continue option

				screenState = PAUSE_SCREEN;

				hiddenAt = System.currentTimeMillis();

				break;

			case GAME_OVER_SCREEN: // Back to menu

				screenState = MAIN_MENU_SCREEN;

				if (musicOn) {
					AppMidlet.soundPlayer.play(0, -1);
				}

				break;

			case RANKING_SCREEN: // Continue to the level

				// Once levelsCompleted exceeds 23 the rank screen leads back to the menu.
				// Otherwise the same level is loaded again with levelRetry set, so loadLevel skips
				// the rank text this time.
				if (levelsCompleted > 23) {
					AppMidlet.soundPlayer.play(0, -1);

					screenState = MAIN_MENU_SCREEN;
				} else {
					levelRetry = true;
					loadLevel(currentLevel);
				}
				break;

			case ENIGMA_SCREEN: // Play level

				// Starting a level resets the level timer and the particles, so the time bar
				// begins full.
				timerStart = System.currentTimeMillis();

				elapsedTime = 0;

				screenState = PLAYING_SCREEN;

				ParticleEffects.reset();
				break;
			}

		}

	}

	protected final void keyReleased(int i) {
		try {

			// The key is mapped the same way as in keyPressed, so releasing an arrow clears the
			// bit its press set.
			keyAction = 9999;

			if (-6 != i && -7 != i) {

				keyAction = getGameAction(i);

			}

			// Releasing a diagonal key clears both bits that its press set.
			if (i == '9') {
				keyState &= (~(RIGHT_PRESSED | DOWN_PRESSED));
				return;
			}

			if (i == '3') {
				keyState &= (~(UP_PRESSED | RIGHT_PRESSED));
				return;
			}

			if (i == '7') {
				keyState &= (~(LEFT_PRESSED | DOWN_PRESSED));
				return;
			}

			if (i == '1') {
				keyState &= (~(UP_PRESSED | LEFT_PRESSED));
				return;
			}

			if ((i == '8') || keyAction == Canvas.DOWN) {
				keyState &= (~DOWN_PRESSED);
				return;
			}

			if ((i == '2') || keyAction == Canvas.UP) {
				keyState &= (~UP_PRESSED);
				return;
			}

			if ((i == '4') || keyAction == Canvas.LEFT) {
				keyState &= (~LEFT_PRESSED);
				return;
			}

			if ((i == '6') || keyAction == Canvas.RIGHT) {
				keyState &= (~RIGHT_PRESSED);
				return;
			}

			if (i == '0') {
				return;
			}

			if ((i == '5') || keyAction == (Canvas.FIRE)) {
				keyState &= (~FIRE_PRESSED);
				return;
			}

			if (i == '#' || i == '*' || i == -6 || i == -7) {
				return;
			}

		} catch (Exception ex) {

			System.out.println("keys released error: " + ex);
		}

	}

	// Bits of keyState
	private static final int UP_PRESSED = 0x00000002;

	private static final int LEFT_PRESSED = 0x00000004;

	private static final int RIGHT_PRESSED = 0x00000020;

	private static final int DOWN_PRESSED = 0x00000040;

	/**
	 * handleKeyAction adds this bit to keyState rather than OR-ing it, and keyReleased clears it
	 * with a mask.
	 */
	private static final int FIRE_PRESSED = 0x00000100;

	private static final int SOFT_LEFT = 0x00000200;

	private static final int SOFT_RIGHT = 0x00000400;

}
