/*
 * The lifecycle every screen shares: enter first, then update and render each frame until
 * isFinished.
 */
package ui;

import javax.microedition.lcdui.Graphics;

public interface Screen {
   void enter();

   void update();

   void render(Graphics g);

   boolean isFinished();

   boolean isTransparent();
}
