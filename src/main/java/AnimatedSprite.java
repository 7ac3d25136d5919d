/*
 * Cuts an image resource into equal frames held by a MIDP Sprite and cycles through them on a call
 * counter. load builds the Sprite and then drops the Image. The setters and paint pass straight to
 * that Sprite, so they need a load that succeeded. Each animate call draws the current frame.
 * While repeatCount is -1 or positive, it counts ticks and moves to the next frame once tickDelay
 * ticks have passed, wrapping at frameCount and using up one repeat per full cycle.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AnimatedSprite {

    private Sprite sprite;
    private Image image;
    private int width;
    private int height;
    /**
     * -1 loops forever; 0 stops advancing, so animate keeps drawing the same frame.
     */
    private int repeatCount = 0;
    private int tickDelay = 0;
    private int curTick;
    private int frame;
    private int frameCount;

    public AnimatedSprite(String fileName, int numCols, int numRows) {
        load(fileName, numCols, numRows);
    }

    /**
     * Always loads a strip of three frames in one row.
     */
    public AnimatedSprite(String fileName,  int tickDelay) {
        load(fileName, 3, 1);
        this.tickDelay = tickDelay;
        frame = 0;
        curTick = 0;
    }

    private void load(String fileName, int numCols, int numRows) {
    	

        // numCols both counts the frames and divides the image width, and numRows divides the
        // height. A 90×30 image loaded with (3, 1) gives three 30×30 frames.
        frameCount = numCols;
        try {
            image = Image.createImage("/" + fileName);
            width = image.getWidth() / numCols;
            height = image.getHeight() / numRows;
            sprite = new Sprite(image, width, height);
            image = null;
            System.gc();
           
        } catch (Exception ex) {

            System.out.println("Error loading sprite :" + fileName);

        }
    }



    public final void setPosition(int x, int y) {
        sprite.setPosition(x, y);
    }

    public final void setFrame(int f) {
        sprite.setFrame(f);
    }

    public final void paint(Graphics g) {
        sprite.paint(g);
    }


    public final void setRepeatCount(int count) {
        repeatCount = count;
    }
    
    public final int getRepeatCount() {
        return repeatCount;
    }

    public final void animate(Graphics g) {
        setFrame(frame);
        paint(g);
        // With tickDelay 2 the frame advances on every third call: curTick goes 0, 1, 2, then the
        // frame moves and curTick returns to 0.
        if (repeatCount == -1 || repeatCount > 0) {
            if (curTick < tickDelay) {
                curTick++;
            } else {
                frame++;
                if (frame == frameCount) {
                    frame = 0;
                    if (repeatCount != -1) {
                        repeatCount--;
                    }
                }
                curTick = 0;
            }
        }



    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }
}
