/*
 * Runs a LoadingView and then sets sound on or off depending on whether the view succeeded. enter
 * builds the view from the sound flag and starts it with the screen size and the key-axis setting.
 * Each update advances the view. Once the view reports done, success turns sound on and failure
 * turns it off. Either way, SaveManager.optionLevel and the SoundManager volume are set and the
 * screen is marked finished.
 */
package ui;

import app.graphics.ScreenConfig;
import app.view.LoadingView;
import game.GameText;
import game.SaveManager;
import game.SoundManager;

import javax.microedition.lcdui.Graphics;

public class LoadingScreen implements Screen {
   private LoadingView loadView;
   private boolean done;

   public boolean isFinished() {
      return this.done;
   }

   public void enter() {
      this.done = false;
      this.loadView = new LoadingView(GameText.soundEnabled);
      this.loadView.start(ScreenConfig.screenWidth, ScreenConfig.screenHeight, ScreenConfig.swapKeyAxes);
   }

   public void update() {
      this.loadView.update();
      if (this.loadView.isDone()) {
         if (this.loadView.succeeded()) {
            this.turnSoundOn();
         } else {
            this.turnSoundOff();
         }

         // The view is dropped only after its outcome has been read and done has been set.
         this.loadView = null;
      }

   }

   private void turnSoundOn() {
      // Same rule as the prompt: zero becomes 64 before the volume is applied.
      if (SaveManager.optionLevel == 0) {
         SaveManager.optionLevel = 64;
      }

      SoundManager.getInstance().setVolume(SaveManager.optionLevel);
      this.done = true;
   }

   private void turnSoundOff() {
      // A stored level of zero is the off state, which turnSoundOn later maps back to 64.
      SaveManager.optionLevel = 0;
      SoundManager.getInstance().setVolume(SaveManager.optionLevel);
      this.done = true;
   }

   public void render(Graphics g) {
      this.loadView.draw(g);
   }

   public boolean isTransparent() {
      return true;
   }
}
