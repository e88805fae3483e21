/*
 * Holds the state of one inventory slot and the rules for counting, pricing and comparing its
 * item.
 */
package app.screen;

import game.battle.Building;
import javax.microedition.lcdui.Graphics;

/**
 * One inventory slot: an item with a stack count, a draw position and an optional fixed price.
 */
public class Cell {
    private Building item = null;
    private short count = 0;
    private short x, y;
    /**
     * Defaults to 0, so getPrice uses computePrice until setPrice stores a positive value.
     */
    private int price;

    Cell() {
    }

    /**
     * Copies only item and count; this cell keeps its own position and price.
     */
    void copyFrom(Cell m) {
        setItem(m.item);
        count = m.count;
    }

    void setItem(Building item) {
        this.item = item;
    }

    public Building getItem() {
        return item;
    }

    int getItemId() {
        if (item == null) {
            return -1;
        }
        return item.unitDef.id;
    }

    public void consume(int n) {
        // A count of -1 is never reduced and does not count as empty, so such a cell is never used
        // up.
        if (count == -1) {
            return;
        }
        count -= n;
        // Overshooting also clears the cell: a count of 3 consumed by 5 gives -2 and empties it.
        if (count <= 0) {
            clear();
        }
    }

    private void clear() {
        count = 0;
        item = null;
        // Resetting price makes getPrice fall back to computePrice.
        price = -1;
    }

    public void setCount(int n) {
        count = (short) n;
        if (n == 0) {
            clear();
        }
    }

    public int getCount() {
        return count;
    }

    /**
     * Stack size comes from the item definition's duration field; an empty cell reports 1.
     */
    int getStackLimit() {
        if (item == null) {
            return 1;
        }
        return item.unitDef.duration;
    }

    public boolean isEmpty() {
        return count == 0 || item == null;
    }

    public void draw(Graphics g) {
        if (isEmpty())
            return;
        if (item == null)
            return;
        item.drawAt(g, x, y);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setPosition(int x, int y) {
        this.x = (short) x;
        this.y = (short) y;
    }

    /**
     * Unlike draw, this ignores count and the stored position and draws whenever an item is set.
     */
    public void drawAt(Graphics g, int x, int y) {
        if (item == null)
            return;
        item.drawAt(g, x, y);
    }

    /**
     * Cells match on item id and level only; count, price and position are ignored, and two cells
     * without items are equal.
     */
    public boolean equals(Object other) {
        if (other.getClass() != getClass()) {
            return false;
        }
        Cell m = (Cell) other;
        if (item == null) {
            if (m.item != null) {
                return false;
            }
        }
        if (item != null) {
            if (m.item == null) {
                return false;
            }
        }
        if (item != null) {
            if (m.item != null) {
                if (this.item.unitDef.id != m.item.unitDef.id) {
                    return false;
                }
                if (this.item.level != m.item.level) {
                    return false;
                }
            }
        }
        return true;
    }

    public int getPrice() {
        if (isEmpty()) {
            return 0;
        }
        // A positive stored price overrides the computed value of cost times count.
        if (price > 0) {
            return price;
        }
        return computePrice();
    }

    /**
     * For example, cost 5 with count 3 gives 15.
     */
    public int computePrice() {
        if (isEmpty()) {
            return 0;
        }
        return item.unitDef.cost * count;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
