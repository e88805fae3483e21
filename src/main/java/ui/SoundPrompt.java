/*
 * Asks the player whether to enable sound, showing an animated menu, two lines of text and both
 * soft keys. enter loads the sound image and sprite from the /r1 archive and builds the animation.
 * update advances the animation and waits for a soft key: left enables sound and right disables
 * it. Either choice writes SaveManager.optionLevel, applies it as the SoundManager volume, drops
 * the animation and finishes the screen.
 */
package ui;

import app.graphics.GraphicsUtil;
import app.graphics.ScreenConfig;
import app.sprite.Animation;
import app.image.ImageSet;
import app.image.Sprite;
import app.util.ResourceLoader;
import app.util.XdfArchive;
import game.SaveManager;
import game.SoundManager;
import game.widget.ButtonRegistry;

import javax.microedition.lcdui.Graphics;

public class SoundPrompt implements Screen {
   /**
    * Starts true, so the screen reads as finished until enter runs.
    */
   private boolean done = true;
   private Animation soundMenu;

   public void render(Graphics g) {
      GraphicsUtil.clearScreen(g);
      int y = ScreenConfig.halfHeight;
      soundMenu.drawAt(g, ScreenConfig.halfWidth, y);
      GraphicsUtil.drawOutlinedText(g, "是否开启声音？", ScreenConfig.halfWidth, y, 16768644, 4528909, 17);
      // The second line sits one font height plus 2 pixels below the first; anchor 17 is HCENTER
      // plus TOP in the lcdui Graphics constants.
      GraphicsUtil.drawOutlinedText(g, "开启声音，增强游戏体验。", ScreenConfig.halfWidth, y + GraphicsUtil.fontHeight + 2, 5030088, 1451067, 17);
      ButtonRegistry.drawKey(g, (byte)1);
      ButtonRegistry.drawKey(g, (byte)2);
   }

   public void enter() {
      this.done = false;
      XdfArchive xdf = new XdfArchive("/r1");
      // The results are used by position: index 0 is the image file and index 1 the sprite data,
      // in the order of the names array.
      ResourceLoader[] res = xdf.getResources(new String[]{"sound.png", "sound.sprite"});
      ImageSet images = res[0].loadImages();
      Sprite sprites = new Sprite(res[1]);
      this.soundMenu = new Animation(images, sprites);
      this.soundMenu.setFrame(0);
   }

   public boolean isFinished() {
      return this.done;
   }

   public void update() {
      this.soundMenu.update();
      // Left is checked first, so if both soft keys finish in the same update, sound is turned on.
      if (ButtonRegistry.softKeyLeft.isFinished2()) {
         this.turnSoundOn();
      } else if (ButtonRegistry.softKeyRight.isFinished2()) {
         this.turnSoundOff();
      }
   }

   private void turnSoundOn() {
      // A zero level means sound was off, so turning it on restores a level of 64.
      if (SaveManager.optionLevel == 0) {
         SaveManager.optionLevel = 64;
      }

      SoundManager.getInstance().setVolume(SaveManager.optionLevel);
      this.soundMenu = null;
      this.done = true;
   }

   private void turnSoundOff() {
      SaveManager.optionLevel = 0;
      SoundManager.getInstance().setVolume(SaveManager.optionLevel);
      this.soundMenu = null;
      this.done = true;
   }

   public boolean isTransparent() {
      return true;
   }
}
