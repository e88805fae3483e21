/*
 * Lays out a vertical column of equally spaced items centered in an area, showing only as many as
 * fit, and maps item indexes to screen positions through a CyclicWindow that tracks which items
 * are visible.
 */
package game.board;

import app.geometry.Rect;
import app.util.Utils;

public class CarouselLayout {
    protected CyclicWindow window;
    protected int itemWidth;
    protected int itemGap;
    protected int startY;
    private int centerX;

    public CyclicWindow getWindow() {
        return window;
    }

    public CarouselLayout(Rect area, int count, int itemWidth, int itemGap) {
        this.itemWidth = itemWidth;
        this.itemGap = itemGap;
        // Counts the items that fit in the height, capped at count: height 100, itemWidth 20 and
        // gap 5 give 105 / 25 = 4.
        int min = Math.min((area.height + this.itemGap) / (this.itemWidth + this.itemGap), count);
        int span = Utils.totalSpan(this.itemWidth, this.itemGap, min);
        centerX = area.x + area.width / 2;
        startY = area.y + (area.height - span) / 2;
        window = new CyclicWindow(count, min);
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCellStart(int index) {
        int windowStart = window.getWindowStart();
        // Positions are relative to the window start: startY 10, pitch 25, windowStart 2 and index
        // 4 give 10 + 2 * 25 = 60.
        return startY + (index - windowStart) * (itemWidth + itemGap);
    }

    public int getCellCenter(int index) {
        return getCellStart(index) + (itemWidth >> 1);
    }
}
