/*
 * Works the static spark system directly. It spawns one spark, draws it on a blank 60 by 60 image
 * and finds it by colour. It then steps the spark frame by frame to check its motion and when it
 * disappears, and checks that reset drops every live spark.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The sparks: they move, fall faster each frame and are gone past their floor. */
public class ParticleEffectsTest {

    /** Draws the sparks on a blank image and counts their pixels; where is the first one's. */
    private static int sparkPixels(int[] where) {
        Image image = Image.createImage(60, 60);
        ParticleEffects.draw(image.getGraphics());
        int[] rgb = new int[60 * 60];
        image.getRGB(rgb, 0, 60, 0, 0, 60, 60);
        int count = 0;
        // Scanning from the last pixel to the first leaves where on the lowest index, the topmost
        // leftmost spark pixel; index i maps to x = i % 60 and y = i / 60.
        for (int i = rgb.length - 1; i >= 0; i--) {
            if ((rgb[i] & 0xFFFFFF) == 0xFFCC00) {
                count++;
                where[0] = i % 60;
                where[1] = i / 60;
            }
        }
        return count;
    }

    @Test
    public void sparkFallsAndIsGonePastTheFloorAndResetDropsAll() throws Exception {
        Phone.start();
        ParticleEffects.reset();
        int[] where = new int[2];
        ParticleEffects.spawn(10, 10, 40, 2, -1, 2);
        assertEquals(4, sparkPixels(where));
        assertEquals(10, where[0]);
        assertEquals(10, where[1]);

        for (int frame = 0; frame < 3; frame++) {
            ParticleEffects.update();
        }
        sparkPixels(where);
        assertEquals(16, where[0]);
        // x gains 2 each frame, 10 + 3 * 2 = 16, while the vertical step starts at -1 and grows by
        // one each frame, so three frames move y by -1, 0 and +1, back to 10.
        assertEquals(10 - 1 + 0 + 1, where[1]);

        for (int frame = 3; frame < 9; frame++) {
            ParticleEffects.update();
        }
        // By that trace y is 37 after nine updates, still drawn as 4 pixels, and the tenth step of
        // 8 takes it to 45, after which nothing is drawn.
        assertEquals(4, sparkPixels(where));
        ParticleEffects.update();
        assertEquals(0, sparkPixels(where));

        // Two fresh sparks, then reset, must leave no pixel of spark colour.
        ParticleEffects.spawn(10, 10, 40, 0, 0, 1);
        ParticleEffects.spawn(20, 20, 40, 0, 0, 1);
        ParticleEffects.reset();
        assertEquals(0, sparkPixels(where));
    }
}
