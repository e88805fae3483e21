/*
 * The contract a screen transition follows: reset in one direction, then update and paint each
 * frame until finished.
 */
package app.effect;

import javax.microedition.lcdui.Graphics;

public interface Effect {
    void resetForward();
    void resetBackward();
    void update();
    void paint(Graphics g);
    boolean isFinished(); 
}
