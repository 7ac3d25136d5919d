/**
 * The bitmap font's glyph widths for each screen size. layoutPositions lists the characters in
 * the order their glyphs stand in font.png; each layout gives one width per character, so all
 * layouts are as long as each other. GameCanvas picks one by the screen size; any other size keeps
 * current.
 */
final class TileLayouts {

    static final String layoutPositions =
            " !'(),-./0123456789:;?ABCDEFGHIJKLMNOPQRSTUVWXYZ[]abcdefghijklmnopqrstuvwxyz~";

    /** 128 px wide screens. */
    static final byte[] layoutSmall = {
            2, 1, 1, 2, 2, 1, 3, 1, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 1, 1, 4, 5, 5, 5, 5, 5, 5, 5,
            5, 1, 5, 5, 5, 6, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 5, 5, 5, 2, 2, 4, 4, 4, 4, 4, 3, 4, 4,
            1, 2, 4, 1, 6, 4, 4, 4, 4, 3, 4, 3, 4, 4, 6, 4, 4, 4, 5
    };

    /** 176 px wide screens, and 320 wide ones that are not 480 high. */
    static final byte[] layoutMedium = {
            3, 2, 2, 3, 3, 2, 4, 2, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 2, 2, 5, 6, 6, 6, 6, 6, 6, 6,
            6, 2, 6, 6, 6, 7, 6, 6, 6, 6, 6, 6, 6, 6, 6, 7, 6, 6, 6, 3, 3, 5, 5, 5, 5, 5, 4, 5, 5,
            2, 3, 5, 2, 7, 5, 5, 5, 5, 4, 5, 4, 5, 5, 7, 5, 5, 5, 6
    };

    /** 240 px wide screens, and 480x320 or 480x360. */
    static final byte[] layoutLarge = {
            4, 4, 4, 5, 5, 4, 6, 4, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 4, 4, 7, 8, 8, 8, 8, 8, 8, 8,
            8, 4, 8, 8, 8, 9, 8, 8, 8, 8, 8, 8, 8, 8, 8, 9, 8, 8, 8, 5, 5, 7, 7, 7, 7, 7, 6, 7, 7,
            4, 5, 7, 4, 9, 7, 7, 7, 7, 6, 7, 6, 7, 7, 9, 7, 7, 7, 8
    };

    static byte[] current = layoutMedium;
}
