package app.quest;

import app.graphics.GraphicsUtil;
import app.screen.Cell;
import app.screen.InventoryPanel;
import app.screen.ItemInfoPanel;
import app.screen.ScreenManager;
import game.Input;
import game.battle.Building;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * What a chest or a gift bag holds: gold, experience and a list of item cells,
 * six to a row, with a cursor over them.
 */
public class QuestPanel {
    /**
     * Cells per row; up and down move the cursor by this many.
     */
    private static final int PER_ROW = 6;
    public int gold;
    public int experience;
    private Vector items;
    private int cursor;
    private String header;

    /**
     * Shows the given cells; null starts an empty list.
     */
    public QuestPanel(Vector items) {
        // A given Vector is kept, not copied, so changes to it show in the panel.
        this.items = items == null ? new Vector() : items;
        this.header = "";
    }

    public Vector getItems() {
        return this.items;
    }

    public void addGold(int gold) {
        // Only adds; refreshText must run before the new total shows.
        this.gold += gold;
    }

    /**
     * Builds the line of gold and experience shown above the items; a part that is 0 is left out.
     */
    public void refreshText() {
        StringBuffer line = new StringBuffer();
        if (this.gold > 0) {
            line.append("\u91d1\u94b1").append(this.gold);
        }
        if (this.experience > 0) {
            // Two spaces separate the parts only when both are shown.
            line.append(line.length() > 0 ? "  " : "").append("\u7ecf\u9a8c").append(this.experience);
        }
        this.header = line.toString();
    }

    /**
     * The arrows move the cursor over the cells, stopping at the ends.
     */
    public void moveSelection() {
        // -1 for an empty list, so no direction can move the cursor.
        int last = this.items.size() - 1;
        // Only one direction acts per call, checked in the order left, right, up, down.
        if (Input.isLeftPressed() && this.cursor > 0) {
            --this.cursor;
        } else if (Input.isRightPressed() && this.cursor < last) {
            ++this.cursor;
        } else if (Input.isUpPressed() && this.cursor >= PER_ROW) {
            this.cursor -= PER_ROW;
        } else if (Input.isDownPressed() && this.cursor + PER_ROW <= last) {
            this.cursor += PER_ROW;
        }
    }

    /**
     * The item under the cursor, or null when the list is empty.
     */
    public Building getSelectedTarget() {
        if (this.items.size() == 0) {
            return null;
        }
        // The cursor is not reset when the list changes, so it must stay inside the list.
        return ((Cell) this.items.elementAt(this.cursor)).getItem();
    }

    public void paint(Graphics g, int x, int y) {
        GraphicsUtil.drawOutlinedText(g, this.header, x + 88, y + 4, 16776960, 0, 17);
        for (int i = 0; i < this.items.size(); ++i) {
            Cell cell = (Cell) this.items.elementAt(i);
            // Cell i sits in column i % 6 and row i / 6, 23 pixels apart: cell 7 is column 1, row
            // 1.
            int cellX = x + 31 + (i % PER_ROW) * 23;
            int cellY = y + 40 + (i / PER_ROW) * 23;
            InventoryPanel.paintSlot(g, cell, cellX, cellY, true);
            if (i == this.cursor) {
                ScreenManager.cursorSprite.update();
                ScreenManager.cursorSprite.drawAt(g, cellX, cellY - 12);
                ItemInfoPanel.drawItemTip(g, cell.getItem(), cellX, cellY);
            }
        }
    }
}
