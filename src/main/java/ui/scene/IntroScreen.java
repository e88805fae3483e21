/*
 * Loads a stage in steps behind a loading bar and a random shop tip, then waits for input before
 * starting the game. enter resets the Sequencer, zeroes progress and lays out one randomly picked
 * tip. Each update runs the loading task for the current progress value and adds 10. Once progress
 * reaches 100, render shows a prompt whenever the UiRenderer reports it is ticking. update then
 * waits for any key or a touch on the confirm area before calling startNewGame.
 */
package ui.scene;

import app.geometry.Rect;
import app.graphics.GameCanvasBase;
import app.graphics.GraphicsUtil;
import app.graphics.ScreenConfig;
import app.sprite.Animation;
import app.text.TextBlock;
import sequence.Sequencer;
import app.util.Utils;
import game.PlayScene;
import game.Input;
import game.GameText;
import game.GameWorld;
import game.ImageCache;
import game.SaveManager;
import game.SoundManager;
import game.stage.EffectManager;
import game.stage.MessageBubble;
import game.widget.UiRenderer;
import ui.Screen;

import javax.microedition.lcdui.Graphics;

public class IntroScreen implements Screen {
   private boolean done = true;
   private byte progress;
   private Animation loadingBar;
   private TextBlock textBlock;

   public void enter() {
      Sequencer.getInstance().reset();
      this.progress = 0;
      // The tip area is inset 5 pixels at the sides and 3 at the top, matching the 5, 3 offset
      // used when drawing it, and is 90 pixels tall.
      Rect clip = new Rect(5, 3, ScreenConfig.screenWidth - 10, 90);
      int idx = Utils.randomRange(0, GameText.shopTips.length);
      this.textBlock = UiRenderer.createLayoutMode(GameText.shopTips[idx], clip, (byte)5);
      this.done = false;
   }

   public void update() {
      GameWorld world = GameWorld.getInstance();
      // One loading step per frame; progress advances by 10 until it reaches 100.
      if (this.progress != 100) {
         // Values with no case, 30 and 70, do no work, so on those frames only the bar advances.
         switch(this.progress) {
         case 0:
            this.loadBar();
            break;
         case 10:
            // Channels are paused before the map loads. Level music for the stage coordinates
            // starts only when sound is enabled, and the saved level is applied right after it.
            SoundManager.getInstance().pauseChannels();
            world.loadMap();
            if (GameText.soundEnabled) {
               SoundManager.getInstance().playLevelMusic(world.stageX, world.stageY);
               SoundManager.getInstance().setVolume(SaveManager.optionLevel);
            }
            break;
         case 20:
            world.refreshMenu();
            world.loadTiles();
            break;
         case 40:
            EffectManager.getInstance().init();
            ImageCache.loadFrame("/r10", 1003001, null, false);
            break;
         case 50:
            world.statusBar = new MessageBubble();
            GameWorld.spriteLayers.loadSceneImages();
            break;
         case 60:
            GameWorld.spriteLayers.initObjects();
            world.playStartup();
            break;
         case 80:
            world.actionMenu = new PlayScene();
            world.actionMenu.loadResources();
            break;
         case 90:
            world.initTextBox();
         }

         // Progress runs 0, 10, ... 100 over eleven updates and stops at 100, so it fits in a
         // byte.
         this.progress = (byte)(this.progress + 10);
      } else if (GameCanvasBase.keyState.anyPressed() || Input.isTouchIn(Input.confirmKey, 0)) {
         this.done = true;
         world.startNewGame();
         // The loading bar is dropped after starting the game; render then skips it.
         this.clearBar();
      }

   }

   private void loadBar() {
      this.loadingBar = ImageCache.loadPair("/r12", 1201001);
      this.loadingBar.setPosition(ScreenConfig.halfWidth, ScreenConfig.screenHeight - 20);
   }

   private void clearBar() {
      this.loadingBar = null;
   }

   public void render(Graphics g) {
      GraphicsUtil.clearScreen(g);
      if (this.loadingBar != null) {
         this.loadingBar.draw(g);
         Rect clip = this.loadingBar.getFrameBounds(4);
         // Frame 4 is clipped to the loaded share: at progress 40 with a 100-pixel-wide frame,
         // only the left 40 pixels are drawn.
         clip.width = clip.width * this.progress / 100;
         // The clip is pushed and popped so the rest of render draws without it.
         GraphicsUtil.pushClip(g);
         GraphicsUtil.setClipRect(g, clip);
         this.loadingBar.drawFrame(g, 4, 0, this.loadingBar.getX(), this.loadingBar.getY());
         GraphicsUtil.popClip(g);
      }

      if (this.progress >= 100) {
         UiRenderer uiRenderer = UiRenderer.getInstance();
         uiRenderer.tick();
         if (uiRenderer.isTicking()) {
            g.setColor(6093311);
            g.drawString("按任意键继续", ScreenConfig.halfWidth, ScreenConfig.screenHeight - 45, 33);
         }
      }

      UiRenderer.drawLayout(g, this.textBlock, 5, 3);
   }

   public boolean isTransparent() {
      return true;
   }

   public boolean isFinished() {
      return this.done;
   }
}
