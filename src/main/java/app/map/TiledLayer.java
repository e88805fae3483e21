/*
 * A Layer whose cells are fixed-size tiles, stored as several planes of 16-bit cell values and
 * drawn through a TileSet. loadTiles reads the planes from a resource, and setTiles installs them
 * and sizes the layer and its clip. Painting, reached through Layer.paintRange, calls drawSection
 * for each visible cell, and drawSection draws every plane's tile at that cell. The edge getters
 * share one scratch Rect.
 */
package app.map;

import app.geometry.Rect;
import app.util.ResourceLoader;
import app.sprite.TileSet;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;

public class TiledLayer extends Layer {
    protected int cellWidth;
    protected int cellHeight;
    private Rect cellRect;
    protected TileSet tileSet;
    /**
     * Indexed by plane first. drawSection reads bits 5-15 of every plane, and getTileIndex and
     * setTileIndex use the low 5 bits of plane 0.
     */
    protected short[][][] cells;
    /**
     * cellValue, tileIndex and flipFlags are scratch fields that drawSection overwrites for each
     * cell and plane.
     */
    private int cellValue;
    private int tileIndex;
    private int flipFlags;

    public void setCellSize(int cellW, int cellH) {
        this.cellWidth = cellW;
        this.cellHeight = cellH;
    }

    public int getCellWidth() {
        return this.cellWidth;
    }

    public int getCellHeight() {
        return this.cellHeight;
    }

    public void computeCellBounds(int col, int row, Rect r) {
        // The last two arguments are the cell size minus one, for example 15 for 16 px cells.
        r.setBounds(toScreenX(col), toScreenY(row), this.cellWidth - 1, this.cellHeight - 1);
    }

    public void getCellTopEdge(int col, int row, Rect r) {
        // The shared cellRect is overwritten before the edge is derived into r.
        computeCellBounds(col, row, this.cellRect);
        this.cellRect.toTopEdge(r);
    }

    public void getCellBottomEdge(int col, int row, Rect r) {
        computeCellBounds(col, row, this.cellRect);
        this.cellRect.toBottomEdge(r);
    }

    public void getCellLeftEdge(int col, int row, Rect r) {
        computeCellBounds(col, row, this.cellRect);
        this.cellRect.toLeftEdge(r);
    }

    public void getCellRightEdge(int col, int row, Rect r) {
        computeCellBounds(col, row, this.cellRect);
        this.cellRect.toRightEdge(r);
    }

    public final int toScreenX(int col) {
        return this.cellWidth * col;
    }

    public final int toScreenY(int row) {
        return this.cellHeight * row;
    }

    public final int toCellX(int x) {
        // Integer division truncates toward zero, so x from -15 to -1 with 16 px cells gives cell
        // 0. paintRange clamps the range afterwards.
        return x / this.cellWidth;
    }

    public final int toCellY(int y) {
        return y / this.cellHeight;
    }

    public TiledLayer(int cellW, int cellH) {
        this.cellRect = new Rect();
        setCellSize(cellW, cellH);
    }

    public void setTiles(TileSet tileSet, short[][][] cells) {
        this.tileSet = tileSet;
        this.cells = cells;
        // Dimensions are read from plane 0, so at least one plane is needed. The pixel size is the
        // cell count times the cell size.
        int cols = cells[0].length;
        int rows = cells[0][0].length;
        setCellCounts(cols, rows);
        resize(this.cellWidth * cols, this.cellHeight * rows);
    }

    public void clearTiles() {
        this.cells = null;
        this.tileSet = null;
    }

    // Bits 8-15 of a cell hold the tile number plus one (0 means empty), bits 5-7 the draw transform.
    protected void drawSection(Graphics graphics, int col, int row, int x, int y) {
        if (inBounds(col, row)) {
            // Planes are drawn in array order, so later planes cover earlier ones.
            for (int i = 0; i < this.cells.length; i++) {
                this.cellValue = this.cells[i][col][row];
                // Example: value 837 (0x0345) gives (837>>>8)&255 = 3, which is tile 2, and
                // (837>>>5)&7 = 2 as the transform.
                this.tileIndex = (this.cellValue >>> 8) & 255;
                if (this.tileIndex > 0) {
                    this.tileIndex--;
                    this.flipFlags = (this.cellValue >>> 5) & 7;
                    this.tileSet.drawTile(graphics, this.tileIndex, this.flipFlags, x, y, 20);
                }
            }
        }
    }

    public int getTileIndex(int col, int row) {
        if (inBounds(col, row)) {
            // The result is in the range 0-31, and a cell outside the grid gives 0.
            return this.cells[0][col][row] & 31;
        }
        return 0;
    }

    public void setTileIndex(int col, int row, int index) {
        if (inBounds(col, row)) {
            short s = this.cells[0][col][row];
            // The mask -32 keeps the upper 11 bits. An index above 31 or below 0 carries into
            // them.
            this.cells[0][col][row] = (short) ((s & -32) + index);
        }
    }

    // Data: a UTF header, three ints giving the dimensions, then one short per cell.
    public static short[][][] loadTiles(ResourceLoader loader) {
        short[][][] cells = null;
        try {
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(loader.getData()));
            stream.readUTF();
            int cols = stream.readInt();
            int rows = stream.readInt();
            int layers = stream.readInt();
            // The array is allocated as [planes][rows][cols] from the header order.
            cells = new short[layers][rows][cols];
            for (int k = 0; k < layers; k++) {
                // Read order is column by column within each plane, with all rows of a column
                // before the next column.
                for (int i = 0; i < cols; i++) {
                    for (int j = 0; j < rows; j++) {
                        cells[k][j][i] = stream.readShort();
                    }
                }
            }
            stream.close();
            stream = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cells;
    }
}
