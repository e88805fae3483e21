/*
 * Offers twenty randomly generated, priced items as four pages of five slots, and opens an item
 * action menu for the one picked. Items come from the entry list read from "AHPropData.std", each
 * built through SceneData and InventoryPanel with a reduced price. enter() fills the list and
 * rerolls it when the shared timestamp is older than the limit. update() moves the page and slot
 * cursors, opens ItemActionMenu on a left tap and tops the list back up to twenty. render() draws
 * the page markers, the current page and the menu over them.
 */
package app.screen;

import app.graphics.ScreenConfig;
import app.sprite.Animation;
import app.sprite.TileSet;
import app.util.Utils;
import game.GameWorld;
import game.ImageCache;
import game.Input;
import game.SceneData;
import game.battle.Building;
import game.data.GameData;
import game.data.PointData;
import game.widget.ButtonRegistry;
import ui.Screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ItemBarScreen implements Screen {
   /**
    * True while the screen is inactive: enter() clears it, exitScreen() sets it, and isFinished()
    * reports it.
    */
   private boolean ready = true;
   private Vector items;
   /**
    * rowIndex picks the page (0 to 3) and colIndex the slot in it (0 to 4); together they give
    * selectedIndex().
    */
   private int rowIndex;
   private int colIndex;
   /**
    * Holds PointData entries: x is the id passed to SceneData.createItem and y the value passed to
    * InventoryPanel.createSlot.
    */
   private Vector propList = new Vector();
   private Animation slotFrame;
   private Animation arrowSprite;
   private TileSet numberFont;
   /**
    * Static, so all instances share it; the constructor stamps it, so no reroll happens within
    * twenty minutes of construction.
    */
   private static long lastRefreshTime;

   public ItemBarScreen() {
      lastRefreshTime = System.currentTimeMillis();
      this.items = new Vector();
      this.loadResources();
   }

   private void loadResources() {
      GameData.loadList("/r15", "AHPropData.std", this.propList, new PointData());
      this.slotFrame = ImageCache.getPair(2200001);
      this.arrowSprite = ImageCache.getPair(2200002);
      this.numberFont = TileSet.create(ImageCache.getFrame(2200003), 1, 10);
   }

   private void useItem(Cell item) {
      // The menu is anchored at the selected slot's row, 20 px right of the screen origin.
      byte[] actions = new byte[]{(byte)11, (byte)0, (byte)7};
      ItemActionMenu.getInstance().open(item, ScreenManager.originX + 20, this.slotY(this.colIndex), actions);
      ItemActionMenu.showSellPrice = true;
   }

   private void addRandomItem() {
      // propList must not be empty, since the index is drawn below its size; the same entry can be
      // picked more than once.
      int index = Utils.randomBelow(this.propList.size());
      PointData entry = (PointData)this.propList.elementAt(index);
      Building item = SceneData.createItem(entry.x);
      Cell cell = InventoryPanel.createSlot(item, entry.y);
      // Scales the computed price to 60-85 percent, e.g. a price of 200 with a roll of 70 becomes
      // 140.
      int price = cell.computePrice() * Utils.randomRange(60, 85) / 100;
      cell.setPrice(price);
      this.items.addElement(cell);
   }

   public void removeItem(Cell cell) {
      // Removes the entry at the cursor position; the later items shift up one place, and the new
      // random item goes to the end.
      this.items.removeElementAt(this.selectedIndex());
      // refilled at once: update() skips its refill in the frame the action menu closes
      this.addRandomItem();
   }

   private Cell selectedItem() {
      int index = this.selectedIndex();
      return (Cell)this.items.elementAt(index);
   }

   public void update() {
      ItemActionMenu menu = ItemActionMenu.getInstance();
      // While the action menu is open it takes the whole frame, so both navigation and the refill
      // below are skipped.
      if(menu.update()) {
         return;
      }

      if(ScreenManager.leftTapped()) {
         Cell selected = this.selectedItem();
         this.useItem(selected);
      } else if(ScreenManager.rightTapped()) {
         this.exitScreen();
      } else if(Input.isLeftPressed()) {
         --this.rowIndex;
         if(this.rowIndex < 0) {
            this.rowIndex = 3;
         }
      } else if(Input.isRightPressed()) {
         ++this.rowIndex;
         if(this.rowIndex > 3) {
            this.rowIndex = 0;
         }
      } else if(Input.isUpPressed()) {
         --this.colIndex;
         if(this.colIndex < 0) {
            this.colIndex = 4;
         }
      } else if(Input.isDownPressed()) {
         ++this.colIndex;
         if(this.colIndex > 4) {
            this.colIndex = 0;
         }
      }

      int count = this.items.size();

      // Keeps twenty entries, e.g. with 19 left one item is added; paintItems reads up to index 3
      // * 5 + 4 = 19, so twenty must exist.
      for(int i = count; i < 20; ++i) {
         this.addRandomItem();
      }

   }

   public void render(Graphics g) {
      int x = ScreenManager.originX;
      int y = ScreenManager.originY;
      ScreenManager.drawHud(g, x, y, (byte)12);
      int pageY = y + 198;
      int pageX = ScreenConfig.halfWidth - 24;

      // Four page markers 16 px apart, frame 5 for the current page and frame 6 for the others.
      for(int page = 0; page <= 3; ++page) {
         byte frame = page == this.rowIndex?(byte)5:(byte)6;
         this.slotFrame.drawFrame(g, frame, 0, pageX, pageY);
         pageX += 16;
      }

      this.arrowSprite.drawFrame(g, 3, 0, ScreenConfig.halfWidth - 30, pageY);
      this.arrowSprite.drawFrame(g, 4, 0, ScreenConfig.halfWidth + 30, pageY);
      this.paintItems(g);
      // Painted last so the action menu covers the item slots.
      ItemActionMenu.getInstance().paint(g);
   }

   private void paintItems(Graphics g) {
      // Slots are painted from the last on the page to the first, e.g. page 2 paints indices 14
      // down to 10 at slot rows 4 to 0.
      int first = this.rowIndex * 5;
      int x = ScreenManager.originX + 4;
      int index = first + 5;

      while(true) {
         --index;
         if(index < first) {
            return;
         }

         int y = this.slotY(index - first);
         Cell cell = (Cell)this.items.elementAt(index);
         this.paintSlot(g, cell, x, y);
         if(index == this.selectedIndex()) {
            this.arrowSprite.update();
            this.arrowSprite.drawAt(g, x + 13, y + 18);
         }
      }
   }

   private int selectedIndex() {
      return this.rowIndex * 5 + this.colIndex;
   }

   private int slotY(int slot) {
      // Slots are 29 px apart, starting 37 px below the origin, e.g. slot 3 is at originY + 124.
      return ScreenManager.originY + 37 + slot * 29;
   }

   private void paintSlot(Graphics g, Cell cell, int x, int y) {
      if(cell != null) {
         this.slotFrame.setPosition(x, y);
         this.slotFrame.drawFrame(g, 0, 0, x, y);
         this.slotFrame.drawFrame(g, 2, 0, x, y);
         boolean showDetails = true;
         InventoryPanel.paintSlot(g, cell, x + 13, y + 23, showDetails);
         Building item = cell.getItem();
         int color = ItemInfoPanel.qualityColor(item);
         g.setColor(color);
         String name = item.unitDef.name;
         int textX = x + 39;
         int textY = y + 23;
         // 36 is Graphics.BOTTOM | Graphics.LEFT, so the name's bottom sits at textY, to the right
         // of the icon.
         int anchor = 36;
         g.drawString(name, textX, textY, anchor);
         int price = cell.getPrice();
         int[] digits = Utils.toDigits(price);
         int numberX = x + 116;
         int numberY = y + 14;
         int spacing = 0;
         int numberAnchor = 20;
         this.numberFont.draw(g, digits, numberX, numberY, spacing, numberAnchor);
      }
   }

   private void exitScreen() {
      this.ready = true;
      ButtonRegistry.resetAll();
      GameWorld.getInstance().returnToGame();
   }

   public void enter() {
      this.ready = false;
      long now = System.currentTimeMillis();
      // the offered items are rerolled after 20 minutes
      if(now - lastRefreshTime > 1200000L) {
         lastRefreshTime = now;
         this.items.removeAllElements();
      }

      int count = this.items.size();

      for(int i = count; i < 20; ++i) {
         this.addRandomItem();
      }

   }

   public boolean isTransparent() {
      return true;
   }

   public boolean isFinished() {
      return this.ready;
   }
}
