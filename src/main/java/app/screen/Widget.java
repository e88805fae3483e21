/*
 * Base for panel parts that update, draw at a given position and reset; visibility defaults to
 * true, and onShow does nothing unless overridden.
 */
package app.screen;

import javax.microedition.lcdui.Graphics;

abstract class Widget {
    abstract void update();

    abstract void draw(Graphics g, int x, int y);

    abstract void reset();

    boolean isVisible() {
        return true;
    }

    public void onShow() {
    }
}
