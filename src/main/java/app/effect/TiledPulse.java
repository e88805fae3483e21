/*
 * Divides the screen into columns × rows tiles and draws one rectangle of the same colour centred
 * in each tile. All rectangles scale together over maxSize updates, from nothing up to full tile
 * size going forward and from full size down to nothing going backward. progress counts the steps,
 * and update turns it into the rectangle size that paint uses.
 */
package app.effect;

import javax.microedition.lcdui.Graphics;

import app.graphics.ScreenConfig;

public class TiledPulse implements Effect {
    private int maxSize;    
    private byte rows;
    private byte columns;
    private int tileWidth;
    private int tileHeight;
    private int rectWidth;
    private int rectHeight;
    private int progress;
    private int color;
    private byte direction;
    private boolean finished;

    public TiledPulse(int columns, int rows, int maxSize, int color) {
        this.maxSize = maxSize;
        this.color = color;
        this.columns = (byte) columns;
        this.rows = (byte) rows;
        // Integer division can leave leftover pixels at the right and bottom edges. A 176-pixel
        // width with 5 columns gives 35-pixel tiles and 1 spare pixel.
        tileWidth = ScreenConfig.screenWidth / this.columns;
        tileHeight = ScreenConfig.screenHeight / this.rows;
    }

    public void resetForward() {
        progress = 0;
        rectWidth = 0;
        rectHeight = 0;
        finished = false;
        direction = 1;
    }

    public void resetBackward() {
        // Backward starts fully grown, so it begins from a completely covered grid.
        progress = maxSize;
        rectWidth = tileWidth;
        rectHeight = tileHeight;
        finished = false;
        direction = 2;
    }

    public boolean isFinished() {
        return finished;
    }

    public void update() {
        if (finished) {
            return;
        }
        switch (direction) {
        case 1:
            progress++;
            if (progress >= maxSize) {
                progress = maxSize;
                finished = true;
            }
            break;
        case 2:
            progress--;
            if (progress <= 0) {
                progress = 0;
                finished = true;
            }
            break;
        }
        // The size is scaled from progress after it changes, which requires maxSize to be nonzero.
        // With tileWidth 40, maxSize 10 and progress 3, the width is 40*3/10 = 12.
        rectWidth = tileWidth * progress / maxSize;
        rectHeight = tileHeight * progress / maxSize;
    }

    public void paint(Graphics g) {
        // A zero size at either end of a run skips the drawing loops entirely.
        if (rectWidth <= 0 || rectHeight <= 0) {
            return;
        }
        g.setColor(color);
        // Tile centres sit at tileWidth/2 plus whole multiples of tileWidth. Subtracting half the
        // rectangle size centres each rectangle on its tile.
        for (int x = tileWidth / 2; x < ScreenConfig.screenWidth; x += tileWidth) {
            for (int y = tileHeight / 2; y < ScreenConfig.screenHeight; y += tileHeight) {
                g.fillRect(x - rectWidth / 2, y - rectHeight / 2, rectWidth,
                        rectHeight);
            }
        }
    }

}
