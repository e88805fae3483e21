/*
 * Asks whether to save here. enter clears the button states and sets the dialog text. The left
 * soft key saves progress and posts a saved notice to the HUD overlay, and the right soft key just
 * closes the screen.
 */
package ui.scene;

import game.GameWorld;
import game.widget.ButtonRegistry;
import game.widget.UiRenderer;
import ui.Screen;

import javax.microedition.lcdui.Graphics;

public class SaveConfirmScreen implements Screen {
   private boolean done = true;

   public void enter() {
      ButtonRegistry.resetAll();
      UiRenderer.getInstance().setText("是否在此存档？");
      this.done = false;
   }

   public void update() {
      if (ButtonRegistry.softKeyLeft.isFinished2()) {
         GameWorld.getInstance().saveProgress();
         GameWorld.getInstance().hudOverlay.setText("\\y1游戏已存储");
         this.done = true;
      } else if (ButtonRegistry.softKeyRight.isFinished2()) {
         this.done = true;
      }

   }

   public void render(Graphics g) {
      UiRenderer.getInstance().paint(g);
      ButtonRegistry.drawKey(g, (byte)1);
      ButtonRegistry.drawKey(g, (byte)2);
   }

   public boolean isTransparent() {
      return true;
   }

   public boolean isFinished() {
      return this.done;
   }
}
