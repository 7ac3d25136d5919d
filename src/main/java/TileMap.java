/*
 * Draws strings with a proportional bitmap font whose glyphs sit side by side in a single image
 * row: each character is looked up in a string, and its index picks the glyph's x offset and width
 * from two parallel arrays. textWidth and drawText walk the text the same way and advance by the
 * same amount per glyph, so a width measured first matches what is later drawn, which is what
 * centring or wrapping needs. drawText shows one glyph at a time by narrowing the clip to that
 * glyph's cell and shifting the whole image so that the glyph lands at the pen. The class also
 * holds static per-level tables, indexed by level - 1 and then by cell 3 * row + column, that name
 * each level's figures, their pixel shifts, the cells that advance and the riddle shown first.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's bitmap font, cut from one row of glyphs in an image, and the level tables.
 */
public final class TileMap {

    /**
     * The strip holding every glyph; each glyph is cut from its full height, so all glyphs share
     * one vertical span.
     */
    private final Image image;

    /**
     * Lookup string: a character's index here is its index into offsets and widths. If a character
     * appeared twice, indexOf would always pick the first.
     */
    private final String characters;

    /**
     * x in pixels of each glyph's left edge in image, one entry per character in the same order;
     * it needs at least as many entries as characters has, or drawText throws
     * ArrayIndexOutOfBoundsException.
     */
    private final short[] offsets;

    /**
     * Pixel width of each glyph, again one per character; it serves both as the clip width when
     * drawing and as the pen advance before spacing.
     */
    private final byte[] widths;

    /**
     * Pixels added after every glyph, the last one included, so a measured width ends with one
     * trailing gap.
     */
    private final int spacing;

    /**
     * characters lists the glyphs in the order they stand in image; offsets gives each glyph's x in
     * the image and widths its width. spacing is the gap in pixels after every glyph. monospaced
     * is false for this font: each glyph advances by its own width.
     */
    public TileMap(Image image, String characters, short[] offsets, byte[] widths, int spacing,
            boolean monospaced) {
        // The arrays are kept by reference, not copied, so later changes to them change what this
        // font draws and measures.
        this.image = image;
        this.characters = characters;
        this.offsets = offsets;
        this.widths = widths;
        // Zero spacing places the glyphs edge to edge.
        this.spacing = spacing;
    }

    /** The height of a line of text: the font image's height. */
    public int lineHeight() {
        // Every glyph is drawn with the full image height, so one line of text is exactly that
        // tall; neither textWidth nor drawText adds any vertical gap.
        return image.getHeight();
    }

    /** The sum of the advances drawText makes; characters the font lacks add nothing. */
    public int textWidth(String text) {
        // Worked example: with spacing 1, a glyph 4 wide, then a character the font lacks, then a
        // glyph 2 wide give (4 + 1) + 0 + (2 + 1) = 8. An empty string gives 0.
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            // indexOf returns -1 for a character not in the lookup string, which the check below
            // turns into a skip rather than an out-of-range index.
            final int glyph = characters.indexOf(text.charAt(i));
            if (glyph >= 0) {
                width += widths[glyph] + spacing;
            }
        }
        // The total includes the gap after the last glyph, so it runs spacing pixels past the last
        // drawn pixel column.
        return width;
    }

    /**
     * Draws text with its top left at (x, y), each glyph clipped to its cell within the clip the
     * caller set, which is restored at the end.
     */
    public void drawText(Graphics g, int x, int y, String text) {
        // The caller's clip is saved first because each glyph narrows the clip, and drawing must
        // end with the caller's clip as it was.
        final int clipX = g.getClipX(), clipY = g.getClipY();
        // These four values are enough for setClip to rebuild exactly the same rectangle.
        final int clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
        // The pen x is the parameter itself, moved on by each drawn glyph; unknown characters
        // neither draw nor advance, just as in textWidth.
        for (int i = 0; i < text.length(); i++) {
            final int glyph = characters.indexOf(text.charAt(i));
            if (glyph >= 0) {
                // clipRect intersects with the current clip, so the caller's clip is put back
                // before every glyph. Without this the second glyph's cell would be intersected
                // with the first's, which do not overlap when spacing is not negative, and nothing
                // after the first glyph would show.
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                // The cell is the glyph's width by the full image height at the pen; only pixels
                // inside both this cell and the caller's clip are drawn.
                g.clipRect(x, y, widths[glyph], image.getHeight());
                // The image is drawn shifted left by the glyph's offset so that the glyph's left
                // edge lands at the pen. Example: a glyph at offset 40 drawn with the pen at 10
                // puts the image's left edge at -30, and the clip from 10 to 10 + width shows only
                // that glyph.
                g.drawImage(image, x - offsets[glyph], y, Graphics.TOP | Graphics.LEFT);
                // Same advance as textWidth: width plus spacing, so a glyph 5 wide with spacing 1
                // moves the pen from 10 to 16.
                x += widths[glyph] + spacing;
            }
        }
        // Restored once more after the loop so that the last glyph's narrow cell is not left as
        // the clip; with empty text or no known characters this just sets the clip it already had.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /** The nine figures of the level being played, null for an empty cell. */
    static AnimatedSprite[] sprites = new AnimatedSprite[9];

    /**
     * The figure in each cell of each level (index level - 1, cell 3 * row + column), "" for an
     * empty cell.
     */
    static final String[][] spriteNames = {
            // 1
            { "modry", "", "", "", "cerveny", "", "", "", "zeleny" },
            // 2
            { "", "", "cerveny", "modry", "", "", "zlty", "", "" },
            // 3
            { "", "", "zeleny", "", "cerveny", "", "modry", "", "" },
            // 4
            { "zlty", "", "zeleny", "", "cerveny", "", "", "", "" },
            // 5
            { "zlty", "", "", "", "hnedy", "", "", "", "ruzovy" },
            // 6
            { "zlty", "", "modry", "", "", "", "", "", "ruzovy" },
            // 7
            { "", "", "", "", "", "", "", "", "zlty" },
            // 8
            { "modry", "", "modry", "", "cerveny", "", "modry", "", "modry" },
            // 9
            { "", "modry", "", "modry", "", "modry", "", "zeleny", "" },
            // 10
            { "", "", "", "oranzovy", "oranzovy", "oranzovy", "", "", "" },
            // 11
            { "ruzovy", "ruzovy", "ruzovy", "", "", "", "", "", "" },
            // 12
            { "", "fialovy", "", "", "", "", "cerveny", "fialovy", "" },
            // 13
            { "cerveny", "", "modry", "", "zeleny", "", "modry", "", "cerveny" },
            // 14
            { "", "cerveny", "", "zlty", "", "cerveny", "", "hnedy", "zlty" },
            // 15
            { "cerveny", "modry", "zeleny", "zlty", "hnedy", "fialovy", "ruzovy", "oranzovy", "cerveny" },
            // 16
            { "", "zeleny", "", "modry", "cerveny", "", "", "", "" },
            // 17
            { "", "", "zeleny", "", "", "zlty", "", "modry", "" },
            // 18
            { "", "", "", "modry", "zlty", "cerveny", "", "", "" },
            // 19
            { "", "", "", "zeleny", "hnedy", "fialovy", "", "", "" },
            // 20
            { "", "cerveny", "", "", "zlty", "", "", "modry", "" },
            // 21
            { "", "oranzovy", "", "", "ruzovy", "", "", "zeleny", "" },
            // 22
            { "modry", "", "zlty", "", "", "", "", "", "hnedy" },
            // 23
            { "modry", "", "zlty", "", "", "", "cerveny", "", "" },
            // 24
            { "zeleny", "", "zeleny", "", "cerveny", "", "zeleny", "", "zeleny" },
            // 25
            { "", "cerveny", "", "", "", "zeleny", "modry", "", "" },
            // 26
            { "", "", "fialovy", "zeleny", "", "", "", "zlty", "" },
            // 27
            { "", "", "", "ruzovy", "modry", "oranzovy", "", "", "" },
            // 28
            { "", "zlty", "", "", "modry", "oranzovy", "", "", "" },
            // 29
            { "cerveny", "cerveny", "", "", "zlty", "", "modry", "modry", "" },
            // 30
            { "hnedy", "", "", "zeleny", "", "zeleny", "fialovy", "", "fialovy" },
            // 31
            { "ruzovy", "", "fialovy", "", "", "", "", "", "cerveny" },
            // 32
            { "modry", "", "", "", "zlty", "", "cerveny", "", "" },
            // 33
            { "modry", "", "", "", "zlty", "", "", "", "zeleny" },
            // 34
            { "", "zlty", "", "", "cerveny", "", "", "hnedy", "" },
            // 35
            { "", "zlty", "", "modry", "cerveny", "", "", "", "" },
            // 36
            { "zlty", "", "zlty", "", "zlty", "", "zlty", "", "zlty" }
    };

    /** Pixels a figure sits right of its cell's centre. */
    static final int[][] columnOffsets = {
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 }
    };

    /** Pixels a figure sits below its cell's centre. */
    static final int[][] rowOffsets = {
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, -12, 0, 0, 0, 0 },
            { 0, 0, 12, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 0, 0, 0, 0, 0, 0, 0, 0, 0 }
    };

    /** Where picking the cell moves on to the next level. */
    static final boolean[][] advances = {
            // 1
            { false, false, false, false, true, false, false, false, false },
            // 2
            { false, false, true, false, false, false, false, false, false },
            // 3
            { false, false, false, false, false, false, true, false, false },
            // 4
            { false, false, true, false, false, false, false, false, false },
            // 5
            { false, false, false, false, true, false, false, false, false },
            // 6
            { true, false, false, false, false, false, false, false, false },
            // 7
            { false, false, false, false, false, false, false, false, true },
            // 8
            { false, false, false, false, true, false, false, false, false },
            // 9
            { false, false, false, false, false, false, false, true, false },
            // 10
            { false, false, false, false, true, false, false, false, false },
            // 11
            { false, false, true, false, false, false, false, false, false },
            // 12
            { false, false, false, false, false, false, false, true, false },
            // 13
            { false, false, false, false, true, false, false, false, false },
            // 14
            { false, false, false, false, false, false, false, true, false },
            // 15
            { false, false, false, false, false, false, false, false, false },
            // 16
            { false, false, false, false, true, false, false, false, false },
            // 17
            { false, false, false, false, false, true, false, false, false },
            // 18
            { false, false, false, true, false, false, false, false, false },
            // 19
            { false, false, false, false, false, true, false, false, false },
            // 20
            { false, false, false, false, false, false, false, true, false },
            // 21
            { false, true, false, false, false, false, false, false, false },
            // 22
            { false, false, false, false, false, false, false, false, true },
            // 23
            { false, false, true, false, false, false, false, false, false },
            // 24
            { false, false, false, false, false, false, false, false, false },
            // 25
            { false, false, false, false, false, true, false, false, false },
            // 26
            { false, false, false, true, false, false, false, false, false },
            // 27
            { false, false, false, true, false, false, false, false, false },
            // 28
            { false, false, false, false, false, true, false, false, false },
            // 29
            { false, false, false, false, true, false, false, false, false },
            // 30
            { true, false, false, false, false, false, false, false, false },
            // 31
            { false, false, true, false, false, false, false, false, false },
            // 32
            { false, false, false, false, false, false, true, false, false },
            // 33
            { true, false, false, false, false, false, false, false, false },
            // 34
            { false, false, false, false, false, false, false, true, false },
            // 35
            { false, true, false, false, false, false, false, false, false },
            // 36
            { false, false, false, false, false, false, false, false, false }
    };

    /** The riddle shown before each level; "" goes on under the previous riddle and its clock. */
    static final String[] levelTexts = {
            // 1
            "Touch every ~c[ff0000]red~d figure, one after another.",
            // 2
            "",
            // 3
            "Touch the ~c[0000ff]blue~d figure first, then the ~c[00ff00]green~d one.",
            // 4
            "",
            // 5
            "Touch the figure in the middle of the board, then the one in the top left corner.",
            // 6
            "",
            // 7
            "Only one figure is left on the board. Touch it.",
            // 8
            "Touch the figure that is not ~c[0000ff]blue~d.",
            // 9
            "",
            // 10
            "One figure stands out of its row. Touch it, and then the next one.",
            // 11
            "",
            // 12
            "Touch the ~c[ff00ff]violet~d figure in the bottom row.",
            // 13
            "Touch the figure that has no twin on the board, and then the next one.",
            // 14
            "",
            // 15
            "Touch nothing at all. Wait until the time runs out.",
            // 16
            "Touch the figure right below the ~c[00ff00]green~d one, two times in a row.",
            // 17
            "",
            // 18
            "Touch the figure beside the word LEFT.",
            // 19
            "Touch the figure beside the word LEFT once more.",
            // 20
            "Touch the figure beside the word DOWN.",
            // 21
            "Touch the figure beside the word DOWN once more.",
            // 22
            "Touch the figure in the bottom right corner, then the one in the top right corner.",
            // 23
            "",
            // 24
            "Hands off! Touch nothing until the time runs out.",
            // 25
            "Touch every ~c[00ff00]green~d figure, one after another.",
            // 26
            "",
            // 27
            "Touch the figure in the middle of the left column, then the one in the middle of the "
                    + "right column.",
            // 28
            "",
            // 29
            "Touch the figure that is alone in its row, two times in a row.",
            // 30
            "",
            // 31
            "Touch the ~c[ff00ff]violet~d figure.",
            // 32
            "Touch the ~c[ff0000]red~d figure, then the ~c[0000ff]blue~d one.",
            // 33
            "",
            // 34
            "Touch the figure in the middle of the bottom row, then the one in the middle of the "
                    + "top row.",
            // 35
            "",
            // 36
            "The last riddle. Touch nothing and wait."
    };
}
