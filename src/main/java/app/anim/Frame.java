package app.anim;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One image with its size; an empty frame has no image and draws nothing.
 */
public class Frame {
    public int width;
    public int height;
    Image image;

    public Frame() {
    }

    /**
     * Takes its size from the image, so the image must not be null; the empty constructor makes a
     * frame that draws nothing.
     */
    public Frame(Image image) {
        this.image = image;
        this.width = image.getWidth();
        this.height = image.getHeight();
    }

    public void draw(Graphics g, int x, int y, int anchor) {
        if (image != null) {
            g.drawImage(image, x, y, anchor);
        }
    }
}
