/*
 * Shows the loot from a stage in a panel and hands it to the player on confirm. The panel gathers
 * gold and pack items through addGold and loadPack, and enter switches to list mode and refreshes
 * its text. In mode 1, the left soft key (pressed or touched) adds the gold and experience, places
 * the items in the inventory, clears input and replaces the panel. Also in mode 1, the detail
 * button either moves the selection or opens mode 2 for the selected item. Mode 2 shows item info
 * until either soft key or key 0 returns to mode 1.
 */
package ui.scene;

import app.graphics.GameCanvasBase;
import app.graphics.ScreenConfig;
import app.input.KeyBitRegistry;
import app.quest.QuestPanel;
import app.screen.InventoryPanel;
import app.screen.ItemInfoPanel;
import app.screen.ScreenManager;
import app.sprite.Animation;
import game.Input;
import game.GameWorld;
import game.ImageCache;
import game.SceneData;
import game.battle.BattleManager;
import game.data.GameData;
import game.data.PackData;
import game.widget.ButtonRegistry;
import ui.Screen;

import javax.microedition.lcdui.Graphics;

public class StageScreen implements Screen {
   private byte mode;
   private QuestPanel loot = new QuestPanel(null);
   private Animation view = ImageCache.getPair(5004018);
   private boolean done = true;

   /**
    * Position 2 shows frame 1 of the view sprite; any other value shows frame 0.
    */
   public StageScreen(byte position) {
      if (position == 2) {
         this.view.setFrame(1);
      } else {
         this.view.setFrame(0);
      }

   }

   public void enter() {
      this.setMode((byte)1);
      ScreenManager.setHud(ScreenManager.LEFT_ACTIVE, (byte)-1);
      this.loot.refreshText();
      this.done = false;
   }

   private void setMode(byte mode) {
      this.mode = mode;
      switch(this.mode) {
      case 2:
         // Only mode 2 does work here, loading the selected item into the info panel; other modes
         // just store the value.
         ItemInfoPanel.getInstance().setItem(this.loot.getSelectedTarget(), false);
      default:
      }
   }

   public boolean isTransparent() {
      return true;
   }

   public boolean isFinished() {
      return this.done;
   }

   public void update() {
      switch(this.mode) {
      case 1:
         if (ScreenManager.leftTapped() || Input.isTouchIn(ButtonRegistry.softKeyLeft.getArea(), 0)) {
            BattleManager.getInstance().pageFocus.increase(this.loot.gold);
            BattleManager.getInstance().growth.grow(this.loot.experience, -1);
            InventoryPanel.getInstance().placeItems(this.loot.getItems());
            ButtonRegistry.resetAll();
            GameCanvasBase.keyState.reset();
            GameCanvasBase.pointerHandler.reset();
            // A fresh panel replaces the old one, so later addGold and loadPack calls start from
            // an empty loot list.
            this.loot = new QuestPanel(null);
            this.done = true;
         }

         // The button still updates on the frame the panel closes.
         GameWorld.detailButton.step();
         // The selection moves only while the detail button hasn't finished; a finished button
         // with no selected target does nothing.
         if (!GameWorld.detailButton.isFinished2()) {
            this.loot.moveSelection();
         } else if (this.loot.getSelectedTarget() != null) {
            this.setMode((byte)2);
         }
         break;
      case 2:
         if (ScreenManager.leftTapped() || ScreenManager.rightTapped() || GameCanvasBase.keyState.isPressed(KeyBitRegistry.key0Bit)) {
            this.setMode((byte)1);
            // The info panel is reset after the mode has switched back to the list.
            ItemInfoPanel.getInstance().reset();
         }
      }

   }

   public void addGold(int gold) {
      this.loot.addGold(gold);
   }

   public void loadPack(int packId) {
      SceneData.collectPackItems(packId, this.loot.getItems());
      PackData pack = GameData.getPack(packId);
      // A null pack adds no gold.
      if (pack != null) {
         this.addGold(pack.price);
      }

   }

   public void render(Graphics g) {
      int px = ScreenManager.originX;
      // The panel's top is 55 pixels above mid-height. The loot list and the view start 20 pixels
      // below that top, and the detail button sits 109 pixels below it.
      int y = ScreenConfig.halfHeight - 55;
      ScreenManager.drawHud(g, px, y, 6);
      this.loot.paint(g, px, y + 20);
      this.view.drawAt(g, ScreenConfig.halfWidth, y + 20);
      ButtonRegistry.softKeyLeft.render(g);
      // The button is drawn only when the panel holds items.
      if (this.loot.getItems().size() != 0) {
         GameWorld.detailButton.setPosition(ScreenConfig.halfWidth, y + 109);
         GameWorld.detailButton.render(g);
      }

      ItemInfoPanel.getInstance().render(g, px, ScreenManager.originY);
   }
}
