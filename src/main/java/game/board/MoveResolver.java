/*
 * Works out how far a box can move through a tile map before it reaches a cell whose flags match a
 * mask. A base rectangle is oriented by offset and moved to (x, y) to give the frame, which is
 * rebuilt lazily only after a setter has marked it dirty. Each slide method takes the strip beside
 * one side of the frame, stretches it by the requested distance, and scans the covered cells
 * nearest first. It returns the distance cut short at the first blocking cell's edge. The static
 * scratch rectangles are shared by every instance, so these calls must not run concurrently.
 */
package game.board;

import app.geometry.Rect;
import game.TileMap;

public final class MoveResolver {
    private Rect baseRect = new Rect();
    private Rect frameRect = new Rect();
    /**
     * Set by every setter; getFrame rebuilds frameRect only while this is true.
     */
    private boolean dirty;
    private short x;
    private short y;
    private int offset;

    private Rect nearRect = new Rect();
    private Rect farRect = new Rect();
    private Rect innerRect = new Rect();
    private Rect outerRect = new Rect();
    private Rect leftRect = new Rect();
    private Rect rightRect = new Rect();
    private Rect downRect = new Rect();
    private Rect upRect = new Rect();
    private Rect spanRect = new Rect();

    /**
     * Static scratch rectangles: workRect holds the swept area, resultRect the intersection and
     * markRect the blocking cell edge, and each call overwrites them.
     */
    private static Rect workRect = new Rect();
    private static Rect resultRect = new Rect();
    private static Rect markRect = new Rect();

    public void setX(int x) {
        // Coordinates are stored as short, so values outside that range wrap when cast.
        if (this.x != x) {
            this.x = (short) x;
            markDirty();
        }
    }

    public void setY(int y) {
        // As in setX, the stored short is compared with the full int, so a value that wraps when
        // cast never matches and marks the frame dirty on every call.
        if (this.y != y) {
            this.y = (short) y;
            markDirty();
        }
    }

    public void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }

    public void setOffset(int offset) {
        // No equality check here, so every call forces the next getFrame to rebuild.
        this.offset = offset;
        markDirty();
    }

    public void setBounds(int x, int y, int w, int h) {
        baseRect.setBounds(x, y, w, h);
        markDirty();
    }

    public void setBoundsFrom(Rect rect) {
        setBounds(rect.x, rect.y, rect.width, rect.height);
    }

    private void markDirty() {
        dirty = true;
    }

    private void updateFrame() {
        frameRect.copyFrom(baseRect);
        // Orientation is applied before the translation, so orient works on the untranslated base
        // bounds.
        frameRect.orient(offset);
        frameRect.translate(x, y);
    }

    public Rect getFrame() {
        if (dirty) {
            updateFrame();
            dirty = false;
        }
        // Returns the cached instance itself; changing it alters the frame until the next rebuild.
        return frameRect;
    }

    public Rect getLeftRect() {
        // Each side getter refills a rectangle owned by this instance, so a rectangle returned
        // earlier changes on the next call for the same side.
        getFrame().adjacentLeft(leftRect);
        return leftRect;
    }

    public Rect getRightRect() {
        getFrame().adjacentRight(rightRect);
        return rightRect;
    }

    public Rect getDownRect() {
        getFrame().adjacentAbove(downRect);
        return downRect;
    }

    public Rect getUpRect() {
        getFrame().adjacentBelow(upRect);
        return upRect;
    }

    public int slideLeft(int distance, TileMap map, int mask) {
        // The mark flag picks the blocking cell's edge: false takes its right edge and true its
        // left edge, so a rightward slide stops at the near side of the cell.
        return sweepX(getLeftRect(), distance, map, mask, false);
    }

    public int slideRight(int distance, TileMap map, int mask) {
        return sweepX(getRightRect(), distance, map, mask, true);
    }

    public int slideDown(int distance, TileMap map, int mask) {
        // On the vertical axis false takes the cell's bottom edge and true its top edge.
        return sweepY(getDownRect(), distance, map, mask, false);
    }

    public int slideUp(int distance, TileMap map, int mask) {
        return sweepY(getUpRect(), distance, map, mask, true);
    }

    // Scans the tiles covered by the swept area and shortens the move at the first blocking tile.
    private static int sweepX(Rect rect, int distance, TileMap map, int mask, boolean mark) {
        // A distance of zero skips the scan and returns 0.
        int result = distance;
        int startX;
        int startY;
        int endX;
        int endY;
        if (distance > 0) {
            // For a positive distance the strip grows to the right and columns are scanned left to
            // right, so the first hit is the nearest one; each cell range includes the cell under
            // the far boundary x + width.
            workRect.setBounds(rect.x, rect.y, rect.width + distance, rect.height);
            startX = map.toCellX(workRect.x);
            startY = map.toCellY(workRect.y);
            endX = map.toCellX(workRect.x + workRect.width);
            endY = map.toCellY(workRect.y + workRect.height);
            for (int col = startX; col <= endX; col++) {
                for (int row = startY; row <= endY; row++) {
                    if (map.getTileFlags(col, row, mask) != 0) {
                        if (mark) {
                            map.getCellLeftEdge(col, row, markRect);
                        } else {
                            map.getCellRightEdge(col, row, markRect);
                        }
                        return clampX(rect, distance, markRect);
                    }
                }
            }
        } else if (distance < 0) {
            // For a negative distance the strip starts that many units further left and grows by
            // the same amount, and columns are scanned right to left so cells nearest the start
            // come first.
            workRect.setBounds(rect.x + distance, rect.y, rect.width - distance, rect.height);
            startX = map.toCellX(workRect.x);
            startY = map.toCellY(workRect.y);
            endX = map.toCellX(workRect.x + workRect.width);
            endY = map.toCellY(workRect.y + workRect.height);
            for (int col = endX; col >= startX; col--) {
                for (int row = startY; row <= endY; row++) {
                    if (map.getTileFlags(col, row, mask) != 0) {
                        if (mark) {
                            map.getCellLeftEdge(col, row, markRect);
                        } else {
                            map.getCellRightEdge(col, row, markRect);
                        }
                        return clampX(rect, distance, markRect);
                    }
                }
            }
        }
        return result;
    }

    private static int sweepY(Rect rect, int distance, TileMap map, int mask, boolean mark) {
        int result = distance;
        int startX;
        int startY;
        int endX;
        int endY;
        if (distance > 0) {
            // Same scheme on the vertical axis, with rows in the outer loop scanned from the start
            // side outward.
            workRect.setBounds(rect.x, rect.y, rect.width, rect.height + distance);
            startX = map.toCellX(workRect.x);
            // Rows here come from toCellX and columns from toCellY, unlike sweepX; the results
            // match only when both conversions agree.
            startY = map.toCellX(workRect.y);
            endX = map.toCellY(workRect.x + workRect.width);
            endY = map.toCellY(workRect.y + workRect.height);
            for (int row = startY; row <= endY; row++) {
                for (int col = startX; col <= endX; col++) {
                    if (map.getTileFlags(col, row, mask) != 0) {
                        if (mark) {
                            map.getCellTopEdge(col, row, markRect);
                        } else {
                            map.getCellBottomEdge(col, row, markRect);
                        }
                        return clampY(rect, distance, markRect);
                    }
                }
            }
        } else if (distance < 0) {
            workRect.setBounds(rect.x, rect.y + distance, rect.width, rect.height - distance);
            startX = map.toCellX(workRect.x);
            startY = map.toCellX(workRect.y);
            endX = map.toCellY(workRect.x + workRect.width);
            endY = map.toCellY(workRect.y + workRect.height);
            // A negative distance scans rows from bottom to top, nearest to the strip first.
            for (int row = endY; row >= startY; row--) {
                for (int col = startX; col <= endX; col++) {
                    if (map.getTileFlags(col, row, mask) != 0) {
                        if (mark) {
                            map.getCellTopEdge(col, row, markRect);
                        } else {
                            map.getCellBottomEdge(col, row, markRect);
                        }
                        return clampY(rect, distance, markRect);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the flags of the first matching cell in column-major order, or 0 when none of the
     * covered cells match.
     */
    public static int findCollision(Rect rect, TileMap map, int mask) {
        int startX = map.toCellX(rect.x);
        int startY = map.toCellY(rect.y);
        int endX = map.toCellX(rect.x + rect.width);
        int endY = map.toCellY(rect.y + rect.height);
        for (int x = startX; x <= endX; x++) {
            for (int y = startY; y <= endY; y++) {
                int tile = map.getTileFlags(x, y, mask);
                if (tile != 0) {
                    return tile;
                }
            }
        }
        return 0;
    }

    /**
     * Rebuilds the swept area and intersects it with the blocking edge; an empty intersection
     * leaves the full distance unchanged.
     */
    private static int clampX(Rect rect, int distance, Rect frame) {
        int result = distance;
        if (distance > 0) {
            workRect.setBounds(rect.x, rect.y, rect.width + distance, rect.height);
            workRect.intersectInto(frame, resultRect);
            if (!resultRect.isInvalid()) {
                // This is the gap up to the edge's near side: rect x 10 with width 4, distance 10
                // and an edge at x 20 give 20 - 14 = 6.
                result = resultRect.x - (workRect.x + rect.width);
            }
        } else if (distance < 0) {
            workRect.setBounds(rect.x + distance, rect.y, rect.width - distance, rect.height);
            workRect.intersectInto(frame, resultRect);
            if (!resultRect.isInvalid()) {
                // The result is negative here: rect x 30, distance -10 and an edge covering 24..25
                // give 25 - 30 = -5.
                result = resultRect.x + resultRect.width - rect.x;
            }
        }
        return result;
    }

    private static int clampY(Rect rect, int distance, Rect frame) {
        int result = distance;
        if (distance > 0) {
            workRect.setBounds(rect.x, rect.y, rect.width, rect.height + distance);
            workRect.intersectInto(frame, resultRect);
            if (!resultRect.isInvalid()) {
                // Vertical counterpart of clampX: the top of the intersection minus the bottom of
                // rect.
                result = resultRect.y - (workRect.y + rect.height);
            }
        } else if (distance < 0) {
            workRect.setBounds(rect.x, rect.y + distance, rect.width, rect.height - distance);
            workRect.intersectInto(frame, resultRect);
            if (!resultRect.isInvalid()) {
                // Moving toward smaller y, the intersection's bottom minus rect's top gives a
                // negative distance.
                result = resultRect.y + resultRect.height - rect.y;
            }
        }
        return result;
    }
}
