/*
 * Confirms quitting. enter puts the question into the shared UiRenderer, and render paints that
 * dialog with both soft keys. update exits the midlet on select and just finishes the screen on
 * cancel.
 */
package ui.exit;

import game.GameMidlet;
import game.Input;
import game.widget.ButtonRegistry;
import game.widget.UiRenderer;
import ui.Screen;

import javax.microedition.lcdui.Graphics;

public class ExitConfirmScreen implements Screen {
   /**
    * Starts true, so the screen reads as finished before enter.
    */
   private boolean done = true;

   public void enter() {
      this.done = false;
      UiRenderer.getInstance().setText("确定退出游戏吗？");
   }

   public boolean isFinished() {
      return this.done;
   }

   public void update() {
      if (Input.isSelectPressed()) {
         GameMidlet.getInstance().exit();
         this.done = true;
      } else if (Input.isCancelPressed()) {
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
}
