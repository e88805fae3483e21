/*
 * Plays a transition effect chosen by an action code and, for some codes, changes game state when
 * the effect ends. enter uses a TiledPulse for actions 7 and 8 and a CellGrid for any other code.
 * It then resets the effect backward for 2 and 8, forward for 3, 4 and 7, and leaves it as
 * constructed otherwise. update advances the effect until it finishes, then sets done and runs the
 * state change tied to 3, 4 or 7.
 */
package ui.scene;

import app.arena.Level;
import app.effect.CellGrid;
import app.effect.Effect;
import app.effect.TiledPulse;
import game.GameWorld;
import ui.Screen;

import javax.microedition.lcdui.Graphics;

public class ActionScreen implements Screen {
   private byte action;
   private boolean done = true;
   private Effect effect;

   public ActionScreen(byte act) {
      this.action = act;
   }

   public void enter() {
      if (this.action != 7 && this.action != 8) {
         this.effect = new CellGrid();
      } else {
         this.effect = new TiledPulse(8, 12, 8, 0);
      }

      switch(this.action) {
      case 2:
      case 8:
         this.effect.resetBackward();
         break;
      case 3:
      case 4:
      case 7:
         this.effect.resetForward();
         break;
      default:
         break;
      }

      this.done = false;
   }

   public boolean isTransparent() {
      return true;
   }

   public boolean isFinished() {
      return this.done;
   }

   public void update() {
      this.effect.update();
      if (this.effect.isFinished()) {
         this.done = true;
         switch(this.action) {
         case 3:
            GameWorld.getInstance().enterPickupStage();
            break;
         case 4:
            GameWorld.getInstance().setGameState((byte)4);
            break;
         case 7:
            // The new Level is installed as the current state before enter is called on it.
            GameWorld.getInstance().currentState = new Level();
            GameWorld.getInstance().currentState.enter();
            break;
         default:
            break;
         }
      }

   }

   public void render(Graphics g) {
      this.effect.paint(g);
   }
}
