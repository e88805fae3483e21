/*
 * Holds the images of one resource, either given ready-made or as encoded raw data. When built
 * from raw data, getImage decodes each index on first use and caches it, so frames that are never
 * drawn are never decoded.
 */
package app.image;

import javax.microedition.lcdui.Image;

/**
 * The images of one resource: a single image, or the frames of an animated one.
 */
public class ImageSet {
    private Image[] images;
    private RawImage[] rawImages;
    private final boolean animated;

    public ImageSet(Image[] images, boolean animated) {
        this.images = images;
        this.animated = animated;
    }

    public ImageSet(RawImage[] rawImages, boolean animated) {
        this.rawImages = rawImages;
        this.images = new Image[rawImages.length];
        this.animated = animated;
    }

    public Image getImage() {
        return getImage(0);
    }

    public Image getImage(int index) {
        // An empty slot is filled once from the raw image at the same index, and later calls
        // return the cached image.
        if (images[index] == null) {
            images[index] = rawImages[index].toImage();
        }
        return images[index];
    }

    public int getCount() {
        return images.length;
    }

    public boolean isAnimated() {
        return animated;
    }

    public int getWidth() {
        // Width and height come from the first image, which decodes it if needed.
        return getImage().getWidth();
    }

    public int getHeight() {
        return getImage().getHeight();
    }
}
