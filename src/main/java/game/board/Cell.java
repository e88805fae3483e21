/*
 * Plain mutable record for one board cell, with helpers mapping true to 1 and any nonzero int to
 * true.
 */
package game.board;

public final class Cell {
    public short typeCode;
    public short kind;
    public int[] tags;
    public int value;
    public int score;
    public int timer;
    public boolean active;

    public Cell() {
    }

    public Cell(int typeCode) {
        this.typeCode = (short) typeCode;
    }

    public static int toInt(boolean value) {
        return value ? 1 : 0;
    }

    public static boolean toBoolean(int value) {
        return value != 0;
    }
}
