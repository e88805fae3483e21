/*
 * Holds a fixed-size array of cells with a cursor to the current one and a small state: 0 after
 * setCursor, 1 after setRunning, 2 after setDone, which isDone checks.
 */
package game.board;

public class CellGrid {
    private Cell[] cells;
    private int cursor;
    private byte state;

    public CellGrid(int size) {
        cells = new Cell[size];
    }

    public void setCell(int index, Cell cell) {
        cells[index] = cell;
    }

    public Cell getCell(int index) {
        return cells[index];
    }

    public Cell getCurrentCell() {
        return cells[cursor];
    }

    public void setCursor(int cursor) {
        // Moving the cursor resets the state to 0, so setRunning and setDone have to be called
        // again for the new cell.
        this.cursor = cursor;
        state = 0;
    }

    public void setRunning() {
        state = 1;
    }

    public void setDone() {
        state = 2;
    }

    public byte getState() {
        return state;
    }

    public int getCellCount() {
        return cells.length;
    }

    public boolean isDone() {
        return state == 2;
    }
}
