/*
 * Singleton screen that shows a set of goods in a 2 by 7 grid above the player's inventory panel
 * and opens an item action menu on a chosen good. setGoods() replaces the grid contents, and
 * enter() resets the state, the cursors and the inventory panel. In state 0 input goes to the
 * goods grid; in state 1 update() hands it to InventoryPanel, and resetState() gives focus back to
 * the goods. ItemActionMenu takes each frame while it is open.
 */
package app.screen;

import app.sprite.Animation;
import game.ImageCache;
import game.Input;
import game.SceneData;
import game.battle.Building;
import game.widget.ButtonRegistry;
import ui.Screen;

import javax.microedition.lcdui.Graphics;

public class PartnerScreen implements Screen {
   private Grid goods;
   private static PartnerScreen instance = null;
   /**
    * 0 while the goods grid has focus, 1 while the inventory panel has it.
    */
   private byte state;
   /**
    * True while the screen is inactive: close() sets it, enter() clears it, and isFinished()
    * reports it.
    */
   private boolean ready = true;
   private byte[] actions;
   private Animation titleImage;

   private PartnerScreen() {
      this.loadAssets();
   }

   public static PartnerScreen getInstance() {
      if(instance == null) {
         instance = new PartnerScreen();
      }

      return instance;
   }

   private void loadAssets() {
      // Action codes passed to ItemActionMenu.open for a selected good.
      this.actions = new byte[]{(byte)0, (byte)7, (byte)4};
      this.titleImage = ImageCache.getPair(5004020);
      this.goods = new Grid();
      this.goods.setSize(2, 7);
   }

   public void setGoods(short[] ids) {
      // Cells are refilled before placement, so each call replaces the previous goods instead of
      // appending.
      this.goods.fillCells();

      for(int i = 0; i < ids.length; ++i) {
         Building item = SceneData.createItem(ids[i]);
         Cell cell = new Cell();
         cell.setItem(item);
         // A count of -1 is stored for goods, a stack that is never used up.
         cell.setCount(-1);
         this.goods.placeCell(cell);
      }

   }

   private void setState(byte newState) {
      this.state = newState;
      // Both states set the same HUD; state 1 also switches the inventory panel to tab 1.
      switch(this.state) {
      case 0:
         ScreenManager.setHud((byte)1, (byte)4);
         break;
      case 1:
         InventoryPanel.getInstance().setTab((byte)1);
         ScreenManager.setHud((byte)1, (byte)4);
      }

   }

   public void update() {
      ItemActionMenu menu = ItemActionMenu.getInstance();
      // While the action menu is open it consumes the frame, so neither the goods grid nor the
      // inventory sees input.
      if(menu.update()) {
         return;
      }

      switch(this.state) {
      case 0:
         this.updateIdle();
         break;
      case 1:
         InventoryPanel.getInstance().update();
      }

   }

   private void updateIdle() {
      // Pressing down on the last grid column moves focus from the goods grid to the inventory
      // panel.
      if(this.goods.isLastColumn() && Input.isDownPressed()) {
         this.setState((byte)1);
      } else {
         this.goods.handleInput();
         if(ScreenManager.leftTapped()) {
            // A tap on an empty cell does nothing.
            if(!this.goods.isCursorEmpty()) {
               Cell cell = this.goods.getCursorCell();
               // The action menu opens at the cell's draw position, where render() puts the cursor.
               int x = cell.getX();
               int y = cell.getY();
               ItemActionMenu menu = ItemActionMenu.getInstance();
               menu.open(cell, x, y, this.actions);
               ItemActionMenu.showSellPrice = true;
            }
         } else if(ScreenManager.rightTapped()) {
            this.close();
         }
      }
   }

   public void render(Graphics g) {
      int x = ScreenManager.originX;
      int y = ScreenManager.originY;
      ScreenManager.drawHud(g, x, y, (byte)4);
      this.titleImage.drawAt(g, x + 88, y + 20);
      // Goods are painted 29 px below the origin and the inventory 111 px below it.
      InventoryPanel.getInstance().paintGrid(g, this.goods, x, y + 29, false);
      InventoryPanel.getInstance().paint(g, x, y + 111);
      switch(this.state) {
      // In state 0 the cursor and the item tip are drawn, and then control falls through, so the
      // action menu is painted on top in every state.
      case 0:
         Cell cell = this.goods.getCursorCell();
         ScreenManager.cursorSprite.update();
         int cursorX = cell.getX();
         int cursorY = cell.getY();
         ScreenManager.cursorSprite.drawAt(g, cursorX, cursorY - 12);
         Building item = cell.getItem();
         int tipX = cell.getX();
         int tipY = cell.getY();
         ItemInfoPanel.drawItemTip(g, item, tipX, tipY);
      case 1:
      default:
         ItemActionMenu.getInstance().paint(g);
      }
   }

   public void resetState() {
      this.setState((byte)0);
   }

   public void close() {
      ButtonRegistry.resetAll();
      this.ready = true;
   }

   public void enter() {
      this.ready = false;
      // setState(0) also restores the HUD for the goods grid.
      this.setState((byte)0);
      this.goods.resetCursors();
      InventoryPanel.getInstance().refresh();
   }

   public boolean isTransparent() {
      return true;
   }

   public boolean isFinished() {
      return this.ready;
   }
}
