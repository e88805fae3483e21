package app.quest;

import javax.microedition.lcdui.Graphics;

/**
 * One entry of the task screen's list: a label drawn on its row, and what choosing it does.
 */
abstract class Widget {
    byte kind;
    String label;

    /**
     * The row's position comes in on each paint; the entry keeps none.
     */
    abstract void paint(Graphics graphics, int x, int y);

    abstract void activate();
}
