import javax.microedition.lcdui.Graphics;

/**
 * Sparks thrown from the edge of the time frame. A fixed pool: spawn takes the next slot in turn,
 * overwriting the oldest spark when all are alive.
 */
final class ParticleEffects {

    private static final int MAX_SPARKS = 128;

    private static final int COLOR = 0xFFCC00;

    private static final int[] x = new int[MAX_SPARKS], y = new int[MAX_SPARKS],
            dx = new int[MAX_SPARKS], dy = new int[MAX_SPARKS],
            size = new int[MAX_SPARKS], floor = new int[MAX_SPARKS];

    private static final boolean[] alive = new boolean[MAX_SPARKS];

    private static int next = 0;

    /**
     * Starts a spark at (startX, startY) moving by (stepX, stepY) pixels a frame. It is dropped
     * once it falls past floorY.
     */
    static void spawn(int startX, int startY, int floorY, int stepX, int stepY, int sparkSize) {
        x[next] = startX;
        y[next] = startY;
        dx[next] = stepX;
        dy[next] = stepY;
        size[next] = sparkSize;
        floor[next] = floorY;
        alive[next] = true;
        next = (next + 1) % MAX_SPARKS;
    }

    /**
     * Moves every live spark one frame and lets it fall one pixel a frame faster.
     */
    static void update() {
        for (int i = 0; i < MAX_SPARKS; i++) {
            if (alive[i]) {
                x[i] += dx[i];
                y[i] += dy[i];
                dy[i]++;
                if (y[i] > floor[i]) {
                    alive[i] = false;
                }
            }
        }
    }

    static void draw(Graphics g) {
        g.setColor(COLOR);
        for (int i = 0; i < MAX_SPARKS; i++) {
            if (alive[i]) {
                g.fillRect(x[i], y[i], size[i], size[i]);
            }
        }
    }

    static void reset() {
        for (int i = 0; i < MAX_SPARKS; i++) {
            alive[i] = false;
        }
    }
}
