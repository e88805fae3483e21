/*
 * Abstract grid of cells whose subclasses map between pixel and cell coordinates and draw one cell
 * at a time. This base turns a pixel rectangle into the range of cells to draw, and keeps a clip
 * rectangle plus a Viewport that it can push back inside that rectangle. resize sets the pixel
 * size and resets the clip to the whole layer. setView must come before paint or any clamp method,
 * because those dereference view.
 */
package app.map;

import javax.microedition.lcdui.Graphics;

public abstract class Layer {
    protected int cols;
    protected int rows;
    protected int width;
    protected int height;
    protected int clipX;
    protected int clipWidth;
    protected int clipY;
    protected int clipHeight;
    protected Viewport view;

    /**
     * Subclass hook that receives a cell's column and row, plus the pixel position where its
     * top-left corner goes.
     */
    protected abstract void drawSection(Graphics graphics, int col, int row, int x, int y);

    // Draws every cell overlapping the given area, shifted so the area's corner lands at (destX, destY).
    protected void paintRange(Graphics graphics, int x, int y, int w, int h, int destX, int destY) {
        // The far edges use x+w-1, so an area ending exactly on a cell boundary adds no extra
        // cell. Example: with 16 px cells, x=20 and w=32 give columns 1 through 3, since 51/16=3.
        int startCol = toCellX(x);
        int startRow = toCellY(y);
        int endCol = toCellX((x + w) - 1);
        int endRow = toCellY((y + h) - 1);
        // The range is clamped to the grid. An area lying fully outside gives start > end, and the
        // loops then draw nothing.
        if (startCol < 0) {
            startCol = 0;
        }
        if (startRow < 0) {
            startRow = 0;
        }
        if (endCol >= this.cols) {
            endCol = this.cols - 1;
        }
        if (endRow >= this.rows) {
            endRow = this.rows - 1;
        }
        // dx and dy shift layer pixels to the destination. With x=20 and destX=0, column 1 at
        // pixel 16 is drawn at -4.
        int dy = (-y) + destY;
        int dx = (-x) + destX;
        for (int row = startRow; row <= endRow; row++) {
            int drawY = toScreenY(row) + dy;
            for (int col = startCol; col <= endCol; col++) {
                drawSection(graphics, col, row, toScreenX(col) + dx, drawY);
            }
        }
    }

    public void paint(Graphics graphics) {
        // The map width and height are passed as the destination, so the view's top-left is drawn
        // at (mapWidth, mapHeight), matching Viewport.wrapX and wrapY.
        paintRange(graphics, this.view.getX(), this.view.getY(), this.view.getViewWidth(), this.view.getViewHeight(), this.view.getMapWidth(), this.view.getMapHeight());
    }

    public void setCellCounts(int cols, int rows) {
        this.cols = cols;
        this.rows = rows;
    }

    public int getCols() {
        return this.cols;
    }

    public int getRows() {
        return this.rows;
    }

    public abstract int toScreenX(int i);

    public abstract int toScreenY(int i);

    public abstract int toCellX(int i);

    public abstract int toCellY(int i);

    /**
     * Returns true only when 0 <= col < cols and 0 <= row < rows.
     */
    protected boolean inBounds(int col, int row) {
        if (col < 0 || row < 0 || col >= this.cols || row >= this.rows) {
            return false;
        }
        return true;
    }

    protected void resize(int width, int height) {
        this.width = width;
        this.height = height;
        resetBounds();
    }

    public int getWidth() {
        return this.width;
    }

    public void setClipBounds(int clipX, int clipY, int clipWidth, int clipHeight) {
        this.clipX = clipX;
        this.clipWidth = clipWidth;
        this.clipY = clipY;
        this.clipHeight = clipHeight;
    }

    public void resetBounds() {
        setClipBounds(0, 0, this.width, this.height);
    }

    public int getClipX() {
        return this.clipX;
    }

    public int getClipWidth() {
        return this.clipWidth;
    }

    public int getClipY() {
        return this.clipY;
    }

    public int getClipHeight() {
        return this.clipHeight;
    }

    public void setView(Viewport view) {
        this.view = view;
    }

    public Viewport getView() {
        return this.view;
    }

    public void clampToView() {
        clampX();
        clampY();
    }

    /**
     * Acts only when isViewValid holds. A left edge below clipX is raised to clipX. Otherwise, a
     * view no wider than clipWidth whose right edge passes clipWidth is pulled back. Example:
     * clipWidth 320, view width 176 and x 200 give x 144.
     */
    public void clampX() {
        if (isViewValid()) {
            int viewX = this.view.getX();
            int viewWidth = this.view.getViewWidth();
            if (viewX < this.clipX) {
                viewX = this.clipX;
            } else if (viewWidth <= this.clipWidth && viewX + viewWidth > this.clipWidth) {
                viewX = this.clipWidth - viewWidth;
            }
            this.view.setX(viewX);
        }
    }

    /**
     * Same rule vertically, but without a validity check, so view must already be set.
     */
    public void clampY() {
        int viewY = this.view.getY();
        int viewHeight = this.view.getViewHeight();
        if (viewY < this.clipY) {
            viewY = this.clipY;
        } else if (viewHeight <= this.clipHeight && viewY + viewHeight > this.clipHeight) {
            viewY = this.clipHeight - viewHeight;
        }
        this.view.setY(viewY);
    }

    public boolean isViewValid() {
        // Only the width is tested: the view must fit within clipWidth minus clipX.
        if (this.view.getViewWidth() > this.clipWidth - this.clipX) {
            return false;
        }
        return true;
    }
}
