/*
 * Holds the camera's position and size over a layer, plus the screen offset (mapWidth, mapHeight)
 * at which the view's top-left is drawn. setX and setY record the previous value only when the
 * value changes. wrapX and wrapY turn layer coordinates into screen coordinates, and wrapMapX and
 * wrapMapY reverse them. smoothY moves the view to the mean of the last eight requested y values.
 * reset fills that history so that smoothing starts steady.
 */
package app.map;

import app.geometry.Rect;

public class Viewport {
    protected int viewX;
    protected int viewY;
    protected int prevViewX;
    protected int prevViewY;
    protected int viewWidth;
    protected int viewHeight;
    protected int mapWidth;
    protected int mapHeight;
    /**
     * Eight-entry windows. Only smoothY averages one of them, and reset fills both.
     */
    private int[] historyX = new int[8];
    private int[] historyY = new int[8];
    protected int scaleX = 1;
    protected int scaleY = 1;
    private Rect bounds = new Rect();
    private Rect worldBounds = new Rect();

    public Viewport() {
    }

    public Viewport(int mapW, int mapH, int viewW, int viewH) {
        setMapSize(mapW, mapH);
        setViewSize(viewW, viewH);
        // viewX and viewY are still 0 at this point.
        this.bounds.setBounds(this.viewX, this.viewY, this.viewWidth, this.viewHeight);
    }

    public Rect getBounds() {
        // The same Rect is returned on every call with its position refreshed, so a caller's
        // reference changes when the view moves.
        this.bounds.x = this.viewX;
        this.bounds.y = this.viewY;
        return this.bounds;
    }

    public Rect getWorldBounds() {
        // The origin is the screen offset, and the size is the view size.
        this.worldBounds.setBounds(this.mapWidth, this.mapHeight, this.viewWidth, this.viewHeight);
        return this.worldBounds;
    }

    public void setX(int x) {
        // The previous value is kept only on a real change, so it holds the last differing
        // position.
        if (this.viewX != x) {
            this.prevViewX = this.viewX;
            this.viewX = x;
        }
    }

    public void setY(int y) {
        if (this.viewY != y) {
            this.prevViewY = this.viewY;
            this.viewY = y;
        }
    }

    public void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }

    public void scrollX(int dx) {
        setX(this.viewX + dx);
    }

    public void scrollY(int dy) {
        setY(this.viewY + dy);
    }

    public int getX() {
        return this.viewX;
    }

    public int getY() {
        return this.viewY;
    }

    public void setMapWidth(int w) {
        this.mapWidth = w;
    }

    public void setMapHeight(int h) {
        this.mapHeight = h;
    }

    public void setMapSize(int w, int h) {
        setMapWidth(w);
        setMapHeight(h);
    }

    public int getMapWidth() {
        return this.mapWidth;
    }

    public int getMapHeight() {
        return this.mapHeight;
    }

    public void setViewSize(int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
        this.bounds.setSize(w, h);
    }

    public int getViewWidth() {
        return this.viewWidth;
    }

    public int getViewHeight() {
        return this.viewHeight;
    }

    public final int wrapX(int x) {
        // Example: with viewX 100 and mapWidth 8, layer x 130 becomes 38, and wrapMapX(38) gives
        // back 38-8+100 = 130.
        return (x - this.viewX) + this.mapWidth;
    }

    public final int wrapY(int y) {
        return (y - this.viewY) + this.mapHeight;
    }

    public final int wrapMapX(int x) {
        return (x - this.mapWidth) + this.viewX;
    }

    public final int wrapMapY(int y) {
        return (y - this.mapHeight) + this.viewY;
    }

    public void smoothY(int y) {
        setY(rollingAverage(this.historyY, y));
    }

    // Shifts the value into the history window and returns the mean of the window.
    private int rollingAverage(int[] history, int value) {
        // The oldest value is dropped. Example: from a window of zeros, one call with 80 gives
        // 80/8 = 10, and eight calls reach 80. The division truncates toward zero.
        int len = history.length;
        for (int i = 1; i < len; i++) {
            history[i - 1] = history[i];
        }
        history[len - 1] = value;
        int sum = 0;
        for (int i2 = 0; i2 < len; i2++) {
            sum += history[i2];
        }
        return sum / len;
    }

    private void resetHistoryX(int x) {
        for (int i = 0; i < this.historyX.length; i++) {
            this.historyX[i] = x;
        }
    }

    private void resetHistoryY(int y) {
        for (int i = 0; i < this.historyY.length; i++) {
            this.historyY[i] = y;
        }
    }

    /**
     * Both windows are filled with the new position, so a following smoothY does not ease in from
     * old values.
     */
    public void reset(int x, int y) {
        setPosition(x, y);
        resetHistoryX(x);
        resetHistoryY(y);
    }
}
