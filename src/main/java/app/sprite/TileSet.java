/*
 * Draws tiles of one image cut into a grid, singly or as an anchored row. Tile sizes come from
 * integer division of the image size, so leftover pixels at the right or bottom are never drawn.
 */
package app.sprite;

import app.image.ImageSet;
import app.util.Utils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into equal tiles, rows by columns, numbered row by row.
 */
public class TileSet {
    private final Image image;
    private final int cols;
    private final int tileWidth;
    private final int tileHeight;

    private TileSet(Image image, int rows, int cols) {
        this.image = image;
        this.cols = cols;
        // Integer division: a 100-pixel-wide image in 3 columns gives 33-pixel tiles, leaving the
        // last pixel column unused.
        this.tileWidth = image.getWidth() / cols;
        this.tileHeight = image.getHeight() / rows;
    }

    public static TileSet create(ImageSet images, int rows, int cols) {
        return new TileSet(images.getImage(), rows, cols);
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    public void drawTile(Graphics g, int index, int transform, int x, int y, int anchor) {
        // Index 7 with 3 columns lies in column 7 % 3 = 1 and row 7 / 3 = 2, so its region starts
        // at (tileWidth, 2 * tileHeight).
        g.drawRegion(image, index % cols * tileWidth, index / cols * tileHeight, tileWidth, tileHeight,
                transform, x, y, anchor);
    }

    /** Draws a row of tiles, spacing pixels apart, the whole row placed by the anchor. */
    public void draw(Graphics g, int[] indices, int x, int y, int spacing, int anchor) {
        x = Utils.alignX(x, Utils.totalSpan(tileWidth, spacing, indices.length), anchor);
        // Each tile is drawn TOP|LEFT, so the vertical anchor is applied once here by moving y to
        // the row's top.
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= tileHeight / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= tileHeight;
        }
        for (int i = 0; i < indices.length; i++) {
            drawTile(g, indices[i], 0, x + i * (tileWidth + spacing), y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
