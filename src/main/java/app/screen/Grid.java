/*
 * Keeps a column-by-row grid of inventory Cells, with one cursor for columns and one for rows,
 * plus the stacking, search and save logic over it. setSize must run first, since it creates both
 * CyclicWindow cursors and the cell array that the other methods read. merge tops up matching
 * stacks and spreads any overflow into free cells through placeCell. canFit estimates room from
 * the same free and matching cells. readFrom and writeTo store the cell array as a size followed
 * by each item's state and count.
 */
package app.screen;

import game.Input;
import game.battle.Building;
import game.board.CyclicWindow;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

class Grid {
    private CyclicWindow colCursor;
    private CyclicWindow rowCursor;
    private Cell[] cells;

    void resetCursors() {
        rowCursor.reset();
        colCursor.reset();
    }

    int getColumnCount() {
        return colCursor.getCount();
    }

    int getRowCount() {
        return rowCursor.getCount();
    }

    boolean isFirstColumn() {
        return colCursor.getCursor() == 0;
    }

    boolean isLastColumn() {
        return colCursor.getCursor() == colCursor.getCount() - 1;
    }

    boolean isFirstRow() {
        return rowCursor.getCursor() == 0;
    }

    boolean isLastRow() {
        return rowCursor.getCursor() == rowCursor.getCount() - 1;
    }

    Cell getCell(int col, int row) {
        int i = indexOf(col, row);
        return cells[i];
    }

    private int indexOf(int col, int row) {
        // Cells are stored column by column: with 4 rows, column 1 row 2 is index 1 * 4 + 2 = 6.
        int i = col * rowCursor.getCount() + row;
        return i;
    }

    Cell[] getCells() {
        return cells;
    }

    void setCells(Cell[] cells) {
        this.cells = cells;
    }

    Cell getCursorCell() {
        return getCell(colCursor.getCursor(), rowCursor.getCursor());
    }

    /**
     * Collects cells of every level.
     */
    void collectByType(Vector out, int type) {
        collectByTypeAndLevel(out, type, 0);
    }

    /**
     * Adds, in array order, the non-empty cells whose item id equals type and whose level is at
     * least lv.
     */
    void collectByTypeAndLevel(Vector out, int type, int lv) {
        for (int i = 0; i < cells.length; i++) {
            Building p = cells[i].getItem();
            if (p == null) {
                continue;
            }
            if (p.unitDef.id == type) {
                if (p.level >= lv) {
                    if (!cells[i].isEmpty()) {
                        out.addElement(cells[i]);
                    }
                }
            }
        }
    }

    /**
     * Returns the first empty cell from index 0, or -1 when no cell is empty.
     */
    private int indexOfFreeCell() {
        int index = -1;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].isEmpty()) {
                index = i;
                break;
            }
        }
        return index;
    }

    private int countFreeCells() {
        int count = 0;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].isEmpty()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Copies the item and count of m into the first free cell and returns its index. If the grid
     * is full, it returns -1 and changes nothing.
     */
    int placeCell(Cell m) {
        int index = indexOfFreeCell();
        if (index >= 0) {
            cells[index].copyFrom(m);
        }
        return index;
    }

    /**
     * Replaces any existing cells with fresh empty ones and puts both cursors back at their start.
     */
    void setSize(int col, int row) {
        rowCursor = new CyclicWindow(row);
        colCursor = new CyclicWindow(col);
        cells = new Cell[col * row];
        fillCells();
        resetCursors();
    }

    void fillCells() {
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new Cell();
        }
    }

    boolean canPlace(Cell m) {
        Building item = m.getItem();
        int itemCount = m.getCount();
        int capacity = m.getStackLimit();
        return canFit(item, itemCount, capacity);
    }

    boolean canFit(Building item, int itemCount, int capacity) {
        int emptySlots = countFreeCells();
        Vector matching = new Vector();
        collectByType(matching, item.unitDef.id);
        // Room is every free slot at full capacity plus the unused part of each matching stack.
        // Two free slots, capacity 10 and one stack of 7 give 20 + 3 = 23.
        int totalCapacity = emptySlots * capacity;
        for (int i = 0; i < matching.size(); i++) {
            Cell cell = (Cell) matching.elementAt(i);
            totalCapacity += capacity - cell.getCount();
        }
        return totalCapacity < itemCount;
    }

    boolean isCursorEmpty() {
        Cell cursorCell = getCursorCell();
        return cursorCell.isEmpty();
    }

    /**
     * Returns the index of the last cell written, or -1 if no cell was written.
     */
    int merge(Cell cell) {
        int lastIdx = -1;
        int capacity = cell.getStackLimit();
        int remaining = cell.getCount();
        int i = cells.length;
        // Tops up matching stacks from the last cell backwards. Matching is on item id alone, so
        // item level is not compared here.
        while (--i >= 0) {
            Cell existing = cells[i];
            if (existing.getItemId() != cell.getItemId()) {
                continue;
            }
            int existingCount = existing.getCount();
            if (existingCount >= capacity) {
                continue;
            }
            lastIdx = i;
            int total = existingCount + remaining;
            if (total <= capacity) {
                existing.setCount(total);
                remaining = 0;
                break;
            }
            // A stack that overflows is filled to capacity, and the rest carries on to earlier
            // cells.
            existing.setCount(capacity);
            remaining = total - capacity;
        }
        // The rest is split into stack-sized chunks written through cell itself, which changes the
        // caller's count. With capacity 10, a stack of 7 and 15 incoming, the 7 becomes 10 and the
        // remaining 12 go to free cells as 10 and 2. A chunk that finds no free cell is dropped,
        // and lastIdx becomes -1.
        while (remaining > 0) {
            if (remaining > capacity) {
                cell.setCount(capacity);
                remaining -= capacity;
            } else {
                cell.setCount(remaining);
                remaining = 0;
            }
            lastIdx = placeCell(cell);
        }
        return lastIdx;
    }

    /**
     * Up and down move the column cursor, left and right the row cursor, with no wrapping at the
     * edges. It returns true only when a cursor moved, and only one direction is handled per call.
     */
    boolean handleInput() {
        if (Input.isUpPressed()) {
            if (!isFirstColumn()) {
                colCursor.retreat(1);
                return true;
            }
        } else if (Input.isDownPressed()) {
            if (!isLastColumn()) {
                colCursor.advance(1);
                return true;
            }
        } else if (Input.isLeftPressed()) {
            if (!isFirstRow()) {
                rowCursor.retreat(1);
                return true;
            }
        } else if (Input.isRightPressed()) {
            if (!isLastRow()) {
                rowCursor.advance(1);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new cell array from the stream. A stored count of 0 leaves that cell empty, even
     * though an item state was read for it.
     */
    void readFrom(DataInputStream in) throws Exception {
        short size = in.readShort();
        Cell[] cells = new Cell[size];
        for (int i = 0; i < size; i++) {
            cells[i] = new Cell();
            Building item = Building.readState(in);
            byte count = in.readByte();
            if (count != 0) {
                cells[i].setItem(item);
                cells[i].setCount(count);
            }
        }
        setCells(cells);
    }

    void writeTo(DataOutputStream out) throws Exception {
        Cell[] cells = getCells();
        int size = cells.length;
        out.writeShort(size);
        for (int i = 0; i < size; i++) {
            Cell cell = cells[i];
            // Each cell writes its item state, even when empty, and its count as a single byte, in
            // the layout readFrom reads.
            Building.writeState(cell.getItem(), out);
            out.writeByte(cell.getCount());
        }
    }
}
