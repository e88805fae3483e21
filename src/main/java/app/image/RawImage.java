package app.image;

import javax.microedition.lcdui.Image;

/**
 * Encoded image data kept as bytes until it is first drawn (the pre-render-only load).
 */
public class RawImage {
    private final byte[] data;
    private final int offset;
    private final int length;
    private Image image;

    private RawImage(byte[] data, int offset, int length) {
        // The caller's array is kept, not copied, so its bytes must stay unchanged until toImage
        // runs.
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    public static RawImage fromBytes(byte[] data, int offset, int length) {
        return new RawImage(data, offset, length);
    }

    public Image toImage() {
        // Decoded once; later calls return the same Image.
        if (image == null) {
            image = Image.createImage(data, offset, length);
        }
        return image;
    }
}
