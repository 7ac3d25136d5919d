/**
 * The canvas size, read by GameCanvas once built and again on its first paint.
 */
final class Screen {

    static int width;

    static int height;
}
