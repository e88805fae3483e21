/*
 * Keeps an off-screen image that holds whole tiles and is slightly larger than the view, and
 * treats it as a ring that wraps at the point (scrollX, scrollY). render first calls setOffset to
 * bring the image up to date for the layer's new position. When the position crosses tile
 * boundaries, only the newly exposed strips are painted. render then copies the image to the
 * screen in up to four pieces around the wrap point. fullRedraw is set on construction and by
 * markDirty, and it forces the whole image to be repainted with the wrap point reset to zero.
 * lastX and lastY hold the last position drawn, and offsetX and offsetY hold the cellPhase of that
 * position.
 */
package app.map;

import app.geometry.Point;
import app.geometry.Rect;
import app.graphics.GraphicsUtil;
import app.math.MathUtil;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Draws a layer through a wrapping off-screen buffer; on scrolling only the newly exposed strips are redrawn.
public class MapRenderer {
    /**
     * The image is cols × tileWidth by rows × tileHeight pixels, and all drawing into it goes
     * through bufferGraphics.
     */
    private Image buffer;
    private Graphics bufferGraphics;
    /**
     * Fill colour painted under each redrawn region before the layer's cells are drawn on top.
     */
    private int bgColor;
    private int lastX;
    private int lastY;
    private int offsetX;
    private int offsetY;
    private int tileWidth;
    private int tileHeight;
    /**
     * The wrap point: the buffer pixel that holds the top-left of the current tile-aligned origin.
     * It is 0 right after redrawAll.
     */
    private int scrollY;
    private int scrollX;
    private int rows;
    private int cols;
    private int bufferWidth;
    private int bufferHeight;
    private boolean fullRedraw;
    private static boolean debugDraw;
    private Rect rectA;
    private Rect rectB;
    private Rect rectC;

    public MapRenderer(int width, int height, int tileW, int tileH) {
        this.rectA = new Rect();
        this.rectB = new Rect();
        this.rectC = new Rect();
        initBuffer(width, height, tileW, tileH);
        markDirty();
    }

    public MapRenderer(int width, int height) {
        this(width, height, 16, 16);
    }

    private void initBuffer(int width, int height, int tileW, int tileH) {
        this.tileWidth = tileW;
        this.tileHeight = tileH;
        // One tile is added beyond the rounded-up count, so the view is covered at any sub-tile
        // phase. Example: width 176 with 16 px tiles gives 175/16=10, plus 2, which is 12 columns
        // or 192 px.
        this.rows = ((height - 1) / this.tileHeight) + 2;
        this.cols = ((width - 1) / this.tileWidth) + 2;
        this.bufferWidth = this.cols * this.tileWidth;
        this.bufferHeight = this.rows * this.tileHeight;
        this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
        this.bufferGraphics = this.buffer.getGraphics();
    }

    /**
     * Adds delta and wraps only when the old position sat exactly on an edge: size when moving
     * forward, 0 when moving back. Any other crossing marks the buffer dirty and returns the
     * unwrapped value, and setOffset answers that with redrawAll. Example: pos 192, delta 16, size
     * 192 gives 208, and 208-16 equals 192, so the result is 16. pos 0 with delta -16 gives 176. A
     * result equal to size is kept as is.
     */
    private int wrapCoordinate(int pos, int delta, int size) {
        int result = pos + delta;
        if (result > size) {
            if ((result - delta) == size) {
                result -= size;
            } else {
                markDirty();
            }
        } else if (result < 0) {
            if ((result - delta) == 0) {
                result += size;
            } else {
                markDirty();
            }
        }
        return result;
    }

    // Moves the buffer to the new origin, repainting only the rows and columns that scrolled in.
    private void setOffset(Layer layer, int newX, int newY) {
        // This is the first draw or a draw after markDirty, so the whole buffer is repainted from
        // the new position.
        if (this.fullRedraw) {
            this.lastX = newX;
            this.lastY = newY;
            this.offsetX = MathUtil.cellPhase(this.lastX, this.tileWidth);
            this.offsetY = MathUtil.cellPhase(this.lastY, this.tileHeight);
            redrawAll(layer);
        } else if (this.lastX != newX || this.lastY != newY) {
            // The change is measured in whole cells. A move that stays within the same cell
            // changes only the phase offsets and leaves the buffer untouched.
            int oldCellX = MathUtil.cellIndex(this.lastX, this.tileWidth);
            int dCellX = MathUtil.cellIndex(newX, this.tileWidth) - oldCellX;
            int dCellY = MathUtil.cellIndex(newY, this.tileHeight) - MathUtil.cellIndex(this.lastY, this.tileHeight);
            this.lastX = newX;
            this.lastY = newY;
            this.offsetX = MathUtil.cellPhase(this.lastX, this.tileWidth);
            this.offsetY = MathUtil.cellPhase(this.lastY, this.tileHeight);
            if (dCellX != 0 || dCellY != 0) {
                // A jump of a full buffer width or height leaves nothing reusable.
                if (MathUtil.abs(dCellX) >= this.cols || MathUtil.abs(dCellY) >= this.rows) {
                    redrawAll(layer);
                    return;
                }
                int dx = dCellX * this.tileWidth;
                int dy = dCellY * this.tileHeight;
                this.scrollX = wrapCoordinate(this.scrollX, dx, this.bufferWidth);
                this.scrollY = wrapCoordinate(this.scrollY, dy, this.bufferHeight);
                // wrapCoordinate may have just set fullRedraw, so this is checked again before any
                // partial painting.
                if (this.fullRedraw) {
                    redrawAll(layer);
                    return;
                }
                int w;
                int x;
                // Moving right exposes dx pixels of layer columns at the right edge, at buffer
                // offset bufferWidth-dx, and they are written just before the new wrap point. The
                // strip is split at bufferHeight-scrollY because the vertical wrap breaks it into
                // two pieces.
                if (dx > 0) {
                    Point p = normalizePoint(new Point(this.bufferWidth - dx, 0));
                    w = dx;
                    int h = this.bufferHeight - this.scrollY;
                    int destX = this.scrollX - dx;
                    drawRegion(layer, p.x, p.y, w, h, destX, this.scrollY);
                    drawRegion(layer, p.x, p.y + h, w, this.bufferHeight - h, destX, 0);
                } else if (dx < 0) {
                    Point p = normalizePoint(new Point(0, 0));
                    w = -dx;
                    int h = this.bufferHeight - this.scrollY;
                    x = this.scrollX;
                    drawRegion(layer, p.x, p.y, w, h, x, this.scrollY);
                    drawRegion(layer, p.x, p.y + h, w, this.bufferHeight - h, x, 0);
                }
                // A vertical move paints a full-width strip, split at bufferWidth-scrollX for the
                // horizontal wrap. A diagonal move paints both strips, and their overlapping
                // corner is painted twice.
                if (dy > 0) {
                    Point p = normalizePoint(new Point(0, this.bufferHeight - dy));
                    w = this.bufferWidth - this.scrollX;
                    int h = dy;
                    int destY = this.scrollY - dy;
                    drawRegion(layer, p.x, p.y, w, h, this.scrollX, destY);
                    drawRegion(layer, p.x + w, p.y, this.bufferWidth - w, h, 0, destY);
                    return;
                } else if (dy < 0) {
                    Point p = normalizePoint(new Point(0, 0));
                    w = this.bufferWidth - this.scrollX;
                    int h = -dy;
                    int f = this.scrollY;
                    drawRegion(layer, p.x, p.y, w, h, this.scrollX, f);
                    drawRegion(layer, p.x + w, p.y, this.bufferWidth - w, h, 0, f);
                    return;
                } else {
                    return;
                }
            }
        }
    }

    public void render(Graphics graphics, Layer layer, int x, int y) {
        Viewport view = layer.getView();
        setOffset(layer, x, y);
        // The debug branch is taken only when the static debugDraw flag is set; it has no setter
        // here, so it stays false.
        if (!MapRenderer.isDebugDraw()) {
            drawWrappedRegions(graphics, view);
        } else {
            drawDebugLines(graphics, view);
        }
    }

    /**
     * Repaints the whole buffer from the tile-aligned origin and clears fullRedraw, so later moves
     * only patch strips.
     */
    private void redrawAll(Layer layer) {
        Point p = normalizePoint(new Point(0, 0));
        drawRegion(layer, p.x, p.y, this.bufferWidth, this.bufferHeight, 0, 0);
        this.scrollX = 0;
        this.scrollY = 0;
        this.fullRedraw = false;
    }

    private void drawRegion(Layer layer, int srcX, int srcY, int w, int h, int destX, int destY) {
        // Empty or negative sizes are skipped. The clip is set to the target so the fill and the
        // layer's cells cannot spill into neighbouring strips, and the previous clip is restored
        // through GraphicsUtil afterwards.
        if (w > 0 && h > 0) {
            GraphicsUtil.pushClip(this.bufferGraphics);
            this.bufferGraphics.setClip(destX, destY, w, h);
            this.bufferGraphics.setColor(this.bgColor);
            this.bufferGraphics.fillRect(destX, destY, w, h);
            layer.paintRange(this.bufferGraphics, srcX, srcY, w, h, destX, destY);
            GraphicsUtil.popClip(this.bufferGraphics);
        }
    }

    // Copies the wrapped buffer to the screen as up to four parts.
    private void drawWrappedRegions(Graphics graphics, Viewport view) {
        // The part from the wrap point to the buffer's end goes first on screen, and the part
        // before the wrap point follows it. Example: bufferWidth 192 and scrollX 48 give right
        // 144, so buffer x 48..191 goes to offset 0 and buffer x 0..47 goes to offset 144.
        int sx = this.scrollX;
        int sy = this.scrollY;
        int right = this.bufferWidth - sx;
        int bottom = this.bufferHeight - sy;
        if (bottom > 0) {
            if (right > 0) {
                drawImagePart(graphics, sx, sy, right, bottom, 0, 0, view);
            }
            if (sx > 0) {
                drawImagePart(graphics, 0, sy, sx, bottom, right, 0, view);
            }
        }
        if (sy > 0) {
            if (right > 0) {
                drawImagePart(graphics, sx, 0, right, sy, 0, bottom, view);
            }
            if (sx > 0) {
                drawImagePart(graphics, 0, 0, sx, sy, right, bottom, view);
            }
        }
    }

    private void drawImagePart(Graphics graphics, int srcX, int srcY, int w, int h, int dstX, int dstY, Viewport view) {
        Point p = toViewPoint(new Point(dstX, dstY), view);
        // Anchor 20 is Graphics.TOP | LEFT.
        GraphicsUtil.drawImageRegion(graphics, this.buffer, srcX, srcY, w, h, 0, p.x, p.y, 20);
    }

    public void markDirty() {
        this.fullRedraw = true;
    }

    private Point addOffset(Point p) {
        int x = p.x + this.lastX;
        int y = p.y + this.lastY;
        return new Point(x, y);
    }

    private Point subtractOffset(Point p) {
        int x = p.x - this.offsetX;
        int y = p.y - this.offsetY;
        return new Point(x, y);
    }

    /**
     * Converts a buffer point to a layer point: (0,0) maps to lastX-offsetX, lastY-offsetY.
     */
    private Point normalizePoint(Point p) {
        return addOffset(subtractOffset(p));
    }

    private Point toViewPoint(Point p, Viewport view) {
        // After conversion to layer coordinates, Viewport.wrapX and wrapY turn the point into a
        // screen position.
        Point p2 = normalizePoint(p);
        int x = view.wrapX(p2.x);
        int y = view.wrapY(p2.y);
        return new Point(x, y);
    }

    public static boolean isDebugDraw() {
        return debugDraw;
    }

    private void drawDebugLines(Graphics graphics, Viewport view) {
        // Copies the buffer without unwrapping it, then draws one line through the wrap point in
        // each direction.
        drawImagePart(graphics, 0, 0, this.bufferWidth, this.bufferHeight, 0, 0, view);
        graphics.setColor(16711680);
        Point a = toViewPoint(new Point(0, this.scrollY), view);
        Point b = toViewPoint(new Point(this.bufferWidth, this.scrollY), view);
        Point c = toViewPoint(new Point(this.scrollX, 0), view);
        Point d = toViewPoint(new Point(this.scrollX, this.bufferHeight), view);
        graphics.drawLine(a.x, a.y, b.x, b.y);
        graphics.drawLine(c.x, c.y, d.x, d.y);
    }
}
