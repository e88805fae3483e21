/*
 * Builds and draws the player's stat sheet from BattleManager: three icon rows of values, an
 * experience bar and a two-column grid of stat cells. onShow() refreshes the StatCalculator and
 * turns each value into an array of tile indices with concat(), so draw() only paints digits that
 * are already built. draw() lays the rows out through drawIconRow(), which pairs a barFrame icon
 * with a tile font for each cell. digitFont is static; each construction reassigns it when fonts
 * are loaded.
 */
package app.screen;

import app.sprite.Animation;
import app.sprite.TileSet;
import app.util.Utils;
import game.ImageCache;
import game.battle.BattleManager;
import game.unit.combat.StatCalculator;

import javax.microedition.lcdui.Graphics;

class StatBarPanel extends Widget {
   private Animation barFrame;
   private TileSet iconSprites;
   /**
    * Public and static, and reassigned by loadFonts() on every construction.
    */
   public static TileSet digitFont;
   private TileSet statIcons;
   /**
    * The icon for each grid cell, read in pairs into left and right columns; -1 leaves a cell
    * blank. Entry i pairs with rowIcons[i].
    */
   private static final int[] slotOrder = new int[]{5, -1, 6, 11, 7, 10, 8, 12, 9, 13, -1, -1};
   int[][] rowIcons = new int[12][];
   /**
    * Icons for the main rows; the -1 entries at odd indices are the right column, which stays
    * empty.
    */
   int[] mainValues = new int[]{1, -1, 2, -1, 3, -1};
   int[][] mainRows = new int[6][];
   int[] expDigits;
   int expValue;
   int expTotal;

   StatBarPanel() {
      this.loadFonts();
   }

   void reset() {}

   void loadFonts() {
      this.barFrame = ImageCache.getPair(5004003);
      this.iconSprites = TileSet.create(ImageCache.getFrame(5004005), 1, 12);
      digitFont = TileSet.create(ImageCache.getFrame(310008), 1, 12);
      this.statIcons = TileSet.create(ImageCache.getFrame(5004009), 1, 13);
   }

   void update() {}

   public void onShow() {
      BattleManager.getInstance().stats.refresh();
      StatCalculator stats = BattleManager.getInstance().stats;
      this.mainRows[0] = concat(Utils.toDigits(stats.version), (int[])null, (int[])null);
      this.mainRows[1] = new int[]{-1};
      // Reads as the digits of stat 8, tile 11, then the current hp digits, because concat puts
      // its last argument first.
      this.mainRows[2] = concat(Utils.toDigits(BattleManager.getInstance().hp.getValue()), new int[]{11}, Utils.toDigits(stats.getStat(8)));
      this.mainRows[3] = new int[]{-1};
      this.mainRows[4] = concat(Utils.toDigits(BattleManager.getInstance().spirit.getValue()), new int[]{11}, Utils.toDigits(stats.getStat(9)));
      this.mainRows[5] = new int[]{-1};
      // The bar fills by the experience gained over the experience the level needs.
      this.expValue = BattleManager.getInstance().growth.getExp();
      this.expTotal = BattleManager.getInstance().growth.getNextLevelExp();
      // Holds the next-level exp digits, tile 10, then the current exp digits.
      this.expDigits = concat(Utils.toDigits(this.expValue), new int[]{10}, Utils.toDigits(this.expTotal));
      this.rowIcons = buildRows(stats.getStats());
   }

   /**
    * values must have at least 14 entries, since index 13 is read; e.g. rows[0] is the digits of
    * values[3], tile 11, then the digits of values[4].
    */
   public static int[][] buildRows(int[] values) {
      int[][] rows = new int[12][];
      rows[0] = concat(Utils.toDigits(values[4]), new int[]{11}, Utils.toDigits(values[3]));
      rows[1] = new int[]{-1};
      rows[2] = concat(Utils.toDigits(values[5]), (int[])null, (int[])null);
      // Tile 10 comes before the capped digits, since only middle and back are given.
      rows[3] = concat(Utils.toDigits(StatCalculator.capValue(values[5])), new int[]{10}, (int[])null);
      rows[4] = concat(Utils.toDigits(values[6]), new int[]{10}, (int[])null);
      rows[5] = concat(Utils.toDigits(values[12]), (int[])null, (int[])null);
      rows[6] = concat(Utils.toDigits(values[11]), new int[]{10}, (int[])null);
      rows[7] = concat(Utils.toDigits(values[13]), new int[]{10}, (int[])null);
      rows[8] = concat(Utils.toDigits(values[10]), new int[]{10}, (int[])null);
      rows[9] = concat(Utils.toDigits(values[7]), new int[]{10}, (int[])null);
      rows[10] = concat(Utils.toDigits(values[8]), (int[])null, (int[])null);
      rows[11] = concat(Utils.toDigits(values[9]), (int[])null, (int[])null);
      return rows;
   }

   // joins the parts in the order front, middle, back; null parts are skipped
   public static int[] concat(int[] back, int[] middle, int[] front) {
      int backLength = back == null?0:back.length;
      int middleLength = middle == null?0:middle.length;
      int frontLength = front == null?0:front.length;
      // Example: back {1,2}, middle {11} and front {9} give {9, 11, 1, 2}.
      int[] result = new int[backLength + middleLength + frontLength];
      int offset = 0;
      if(front != null) {
         int[] source = front;
         int sourceStart = 0;
         System.arraycopy(source, sourceStart, result, offset, frontLength);
         offset += frontLength;
      }

      if(middle != null) {
         int[] source = middle;
         int sourceStart = 0;
         int destStart = offset;
         int length = middleLength;
         System.arraycopy(source, sourceStart, result, destStart, length);
         offset += middleLength;
      }

      if(back != null) {
         int[] source = back;
         int sourceStart = 0;
         int destStart = offset;
         int length = backLength;
         System.arraycopy(source, sourceStart, result, destStart, length);
      }

      return result;
   }

   void draw(Graphics g, int x, int y) {
      // The main rows use columnGap 0 and rowGap 16, so the icons at even indices stack at y + 17,
      // y + 33 and y + 49.
      int rowX = x + 90;
      int rowY = y + 17;
      int[] icons = this.mainValues;
      int[][] rows = this.mainRows;
      Animation frame = this.barFrame;
      TileSet font = this.iconSprites;
      int columnGap = 0;
      byte rowGap = 16;
      this.drawIconRow(g, rowX, rowY, icons, rows, frame, font, columnGap, rowGap);
      this.drawBar(g, x + 35, y + 64, this.expDigits, this.expValue, this.expTotal);
      this.drawIconRow(g, x + 35, y + 83, slotOrder, this.rowIcons, this.barFrame, this.statIcons, 99, 18);
   }

   void drawBar(Graphics g, int x, int y, int[] digits, int value, int total) {
      int barWidth = 130;
      // Integer math truncates, e.g. 45 of 90 gives 65 px and 1 of 300 gives 0; total must not be
      // zero.
      int fillWidth = value * barWidth / total;
      this.barFrame.drawFrame(g, 3, 0, x, y);
      g.setColor(0);
      int backX = x + 2;
      int backY = y - 3;
      int backWidth = barWidth;
      int backHeight = 3;
      // The black backing strip is drawn first, then the 16745728 fill over its left part.
      g.fillRect(backX, backY, backWidth, backHeight);
      g.setColor(16745728);
      int fillX = x + 2;
      int fillY = y - 3;
      int fillLength = fillWidth;
      int fillHeight = 3;
      g.fillRect(fillX, fillY, fillLength, fillHeight);
      // The digits are centred over the bar.
      int textX = x + barWidth / 2;
      int textY = y - 3;
      int spacing = 0;
      int anchor = 33;
      digitFont.draw(g, digits, textX, textY, spacing, anchor);
   }

   void drawIconRow(Graphics g, int x, int y, int[] icons, int[][] rows, Animation frame, TileSet font, int columnGap, int rowGap) {
      for(int i = 0; i < icons.length; ++i) {
         // Even entries go in the left column and odd ones columnGap to the right, with each pair
         // one rowGap lower, e.g. in the stat grid i = 3 lands at x + 99, y + 18.
         int cellX = x + columnGap * (i % 2);
         int cellY = y + rowGap * (i / 2);
         int icon = icons[i];
         if(icon != -1) {
            // Icon values are frame numbers counted from 1.
            int frameIndex = icon - 1;
            byte frameSet = 0;
            frame.drawFrame(g, frameIndex, frameSet, cellX, cellY);
            int[] digits = rows[i];
            int textX = cellX + 2;
            int textY = cellY;
            byte spacing = 0;
            int anchor = 36;
            font.draw(g, digits, textX, textY, spacing, anchor);
         }
      }

   }

   boolean isVisible() {
      return false;
   }
}
