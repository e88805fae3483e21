package app.anim;

import javax.microedition.lcdui.Image;

/**
 * Resizes frames by nearest-neighbour sampling.
 */
public final class FrameScaler {

    private FrameScaler() {
    }

    /** A new frame of the given size; an empty frame when either size is 0 or less. */
    public static Frame scale(Frame src, int width, int height) {
        // A source with no image also gives an empty frame rather than failing on getRGB.
        if (width <= 0 || height <= 0 || src.image == null) {
            return new Frame();
        }
        int srcWidth = src.width;
        int srcHeight = src.height;
        int[] pixels = new int[srcWidth * srcHeight];
        src.image.getRGB(pixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        int[] scaled = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Start of the source row for output row y, rounded down: from height 4 to height 2, y
            // 1 reads source row 2.
            int row = y * srcHeight / height * srcWidth;
            for (int x = 0; x < width; x++) {
                // Source column x * srcWidth / width, rounded down, so shrinking drops columns and
                // stretching repeats them.
                scaled[y * width + x] = pixels[row + x * srcWidth / width];
            }
        }
        return new Frame(Image.createRGBImage(scaled, width, height, true));
    }
}
