/*
 * Lists the player's active tasks in a scrolling window of five rows and opens a QuestDialog for
 * the chosen one. onShow() takes a snapshot of TaskManager's active tasks and builds the
 * CyclicWindow over them. update() acts by mode: in mode 1 the cursor moves and a left tap opens
 * the dialog in mode 2, while moving up from the first entry or a right tap drops to mode 0 and
 * resumes ScreenManager. draw() paints the titles and a completion mark, with the dialog over them
 * in mode 2. Each setMode() call also sets the HUD.
 */
package app.screen;

import app.graphics.GameCanvasBase;
import app.graphics.GraphicsUtil;
import app.graphics.ScreenConfig;
import app.input.KeyBitRegistry;
import app.quest.QuestDialog;
import app.quest.QuestProgress;
import app.quest.TaskManager;
import game.Input;
import game.board.CyclicWindow;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class SelectMenu extends Widget {
   private final byte modeIdle = 0;
   private final byte modeMove = 1;
   private final byte modeConfirm = 2;
   /**
    * Compared against the literals 0 (idle), 1 (browsing the list) and 2 (dialog open).
    */
   private byte mode;
   private CyclicWindow scrollBar;
   /**
    * Row offsets 22, 52, 82, 112 and 142, one for each visible window row.
    */
   private int[] rowY;
   private QuestDialog detailPanel;
   private boolean hasItems;
   private QuestProgress[] entries;

   public SelectMenu() {
      this.initRowY();
      this.detailPanel = new QuestDialog(true);
   }

   void reset() {
      this.setMode((byte)1);
      ScreenManager.setHud((byte)1, (byte)4);
   }

   void setMode(byte newMode) {
      this.mode = newMode;
      switch(this.mode) {
      case 0:
         ScreenManager.setHud((byte)-1, (byte)-1);
         break;
      case 1:
         ScreenManager.setHud((byte)1, (byte)4);
         break;
      case 2:
         ScreenManager.setHud((byte)-1, (byte)4);
      }

   }

   void initRowY() {
      this.rowY = new int[5];
      int y = 22;

      for(int i = 0; i < this.rowY.length; ++i) {
         this.rowY[i] = y;
         y += 30;
      }

   }

   void update() {
      byte current = this.mode;
      switch(current) {
      case 1:
         if(Input.isUpPressed()) {
            // Moving up from the first entry leaves the list instead of wrapping.
            if(this.scrollBar.getCursor() == 0) {
               this.cancel();
            } else {
               this.scrollBar.retreat(1);
            }
         } else if(Input.isDownPressed()) {
            this.scrollBar.advance(1);
         } else if(ScreenManager.rightTapped()) {
            this.cancel();
         } else if(ScreenManager.leftTapped()) {
            this.confirmEntry();
         }
         break;
      case 2:
         // In dialog screen mode 1 a right tap hides the tip and returns to the list; in screen
         // mode 2 a right tap or key 0 goes back only to screen mode 1.
         switch(this.detailPanel.getScreenMode()) {
         case 1:
            this.detailPanel.updateSelection();
            if(ScreenManager.rightTapped()) {
               ItemInfoPanel.getInstance().hideTip();
               this.setMode((byte)1);
            }
            break;
         case 2:
            if(ScreenManager.rightTapped() || GameCanvasBase.keyState.isPressed(KeyBitRegistry.key0Bit)) {
               ItemInfoPanel.getInstance().hideTip();
               this.detailPanel.setScreenMode((byte)1);
            }
         }
      }

   }

   void confirmEntry() {
      int cursor = this.scrollBar.getCursor();
      // The cursor indexes entries directly, so it must lie between 0 and entries.length - 1.
      this.detailPanel.open(this.entries[cursor]);
      this.setMode((byte)2);
   }

   void draw(Graphics g, int x, int y) {
      if(this.hasItems) {
         int windowStart = this.scrollBar.getWindowStart();
         int windowEnd = this.scrollBar.getWindowEnd();
         int cursor = this.scrollBar.getCursor();
         int index = windowStart;

         while(index <= windowEnd) {
            // The position within the window picks the offset, e.g. windowStart 3 and index 5 use
            // rowY[2] = 82 plus y.
            int lineY = this.rowY[index - windowStart] + y;
            String title = this.entries[index].quest.title;
            int textX = ScreenConfig.halfWidth - 10;
            // Moving the text up by half the font height centres it on the row line.
            int textY = lineY - GraphicsUtil.fontHeight / 2;
            int color = 16776911;
            int outlineColor = 0;
            int anchor = 1 | 16;
            GraphicsUtil.drawOutlinedText(g, title, textX, textY, color, outlineColor, anchor);
            // The mark is drawn only for entries in state 3 whose quest category is 2, in red
            // (16711680 is 0xFF0000).
            if(this.entries[index].getState() == 3 && this.entries[index].quest.category == 2) {
               String mark = "完";
               int markX = ScreenConfig.halfWidth + 62;
               int markY = lineY - GraphicsUtil.fontHeight / 2;
               int markColor = 16711680;
               int markOutline = 0;
               byte markAnchor = 20;
               GraphicsUtil.drawOutlinedText(g, mark, markX, markY, markColor, markOutline, markAnchor);
            }

            // The cursor shows only while browsing, not behind the open dialog.
            if(this.mode == 1 && index == cursor) {
               ScreenManager.cursorSprite.update();
               ScreenManager.cursorSprite.drawAt(g, ScreenConfig.halfWidth + 50, lineY);
            }

            ++index;
         }

         if(this.mode == 2) {
            this.detailPanel.paint(g);
         }
      }

   }

   void cancel() {
      this.setMode((byte)0);
      ScreenManager.getInstance().resume();
   }

   public void onShow() {
      this.hasItems = true;
      Vector tasks = TaskManager.getInstance().getActiveTasks();
      int count = tasks.size();
      // With no tasks, draw() paints nothing and isVisible() reports false, but the window is
      // still built over zero entries.
      if(count == 0) {
         this.hasItems = false;
      }

      // The vector's elements are copied into a fixed-size array, so tasks added or removed later
      // are not seen until the next onShow().
      this.entries = new QuestProgress[count];

      for(int i = 0; i < count; ++i) {
         this.entries[i] = (QuestProgress)tasks.elementAt(i);
      }

      this.scrollBar = new CyclicWindow(this.entries.length, 5);
   }

   boolean isVisible() {
      return this.hasItems;
   }
}
