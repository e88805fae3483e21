/*
 * An axis-aligned integer rectangle stored as a top-left corner plus width and height, with
 * builders, hit tests, intersection, orientation transforms and helpers that describe edges or
 * neighbouring strips. intersectInto and the edge and adjacent helpers write into a Rect the
 * caller passes in rather than creating one. Containment is inclusive on all four sides, so the
 * lines at x + width and y + height count as inside. A negative width or height, which
 * intersectInto yields for rectangles that do not overlap, is what isInvalid reports.
 */
package app.geometry;

import app.math.MathUtil;
import app.util.Utils;

public class Rect {

    /**
     * x-coordinate of the top-left corner
     */
    public int x;

    /**
     * y-coordinate of the top-left corner
     */
    public int y;

    /**
     * width of the frame
     */
    public int width;

    /**
     * height of the frame
     */
    public int height;

    /**
     * Constructor of an empty Rect object at 0, 0.
     */
    public Rect() {
        this(0, 0, 0, 0);
    }

    /**
     * Constructor of a Rect object with the given position and size.
     *
     * @param x
     *                x position in pixels
     * @param y
     *                y position in pixels
     * @param width
     *                width in pixels
     * @param height
     *                height in pixels
     */
    public Rect(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    /**
     * Orders each coordinate pair so width and height are never negative, whichever corner comes
     * first: corners (10,5) and (4,9) give x 4, y 5, width 6, height 4.
     */
    public static Rect fromCorners(int x, int y, int x2, int y2) {
        int newX, newY, newW, newH;
        if (x2 >= x) {
            newX = x;
            newW = x2 - x;
        } else {
            newX = x2;
            newW = x - x2;
        }
        if (y2 >= y) {
            newY = y;
            newH = y2 - y;
        } else {
            newY = y2;
            newH = y - y2;
        }
        return new Rect(newX, newY, newW, newH);
    }

    public Rect(Rect r) {
        this(r.x, r.y, r.width, r.height);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void copyFrom(Rect r) {
        setBounds(r.x, r.y, r.width, r.height);
    }

    public int getX() {
        return x;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getCenterX() {
        // Half the width by shift, so an odd width rounds down: x 10 with width 7 gives 13.
        return x + (width >> 1);
    }

    public int getCenterY() {
        return y + (height >> 1);
    }

    public void translate(int tx, int ty) {
        x += tx;
        y += ty;
    }

    public boolean containsPoint(int pntX, int pntY) {
        return pointInRect(pntX, pntY, x, y, width, height);
    }


    /**
     * Both bounds are inclusive, so a rectangle at 0 with width 10 covers x 0 through 10, eleven
     * columns, and a zero-size rectangle still contains its own corner.
     */
    public static boolean pointInRect(int pntX, int pntY, int rectX, int rectY, int rectWt, int rectHt) {
        return (pntX >= rectX && pntX <= (rectX + rectWt))
                && (pntY >= rectY && pntY <= (rectY + rectHt));
    }

    public boolean intersects(Rect r) {
        return Utils.rectsOverlap(x, y, width, height, r.x, r.y, r.width,
                r.height);
    }

    public void intersectInto(Rect r, Rect intersection) {
        // Takes the larger left and top edges and the smaller right and bottom edges. For
        // (0,0,10,10) and (5,8,10,10) this gives (5,8,5,2). For rectangles that do not meet, the
        // width or height comes out negative.
        int posX = MathUtil.max(x, r.x);
        int posY = MathUtil.max(y, r.y);
        intersection.setBounds(posX, posY, MathUtil.min(x + width,
                        r.x + r.width) - posX,
                MathUtil.min(y + height, r.y + r.height) - posY);
    }

    /**
     * Transforms the rectangle by one of the mirrored and rotated versions
     * of the coordinate system.
     */
    public void orient(int orientation) {

        int newX;
        int newY;
        int newW;
        int newH;

        // Unlike Point.orient, a mirrored x becomes -(width + x), because after negation the old
        // right edge becomes the new left edge; the swapping cases also exchange width and height.
        // For example, (2,3,4,5) under case 2 gets x -6, so it spans -6 to -2, the mirror of 2 to
        // 6. Case 0 and unknown values return without writing.
        switch (orientation) {
            case 0: // unchanged
                return;
            case 1: // mirrored vertically
                newX = x;
                newY = -(height + y);
                newW = width;
                newH = height;
                break;
            case 2: // Mirrored horizontally
                newX = -(width + x);
                newY = y;
                newW = width;
                newH = height;
                break;
            case 3: // mirrored horizontally and vertically
                newX = -(width + x);
                newY = -(height + y);
                newW = width;
                newH = height;
                break;
            case 4: // mirrored diagonally
                newX = y;
                newY = x;
                newW = height;
                newH = width;
                break;
            case 5: // rotated by 90 degrees
                newX = -(height + y);
                newY = x;
                newW = height;
                newH = width;
                break;
            case 6: // rotated by 90 degrees the other way
                newX = y;
                newY = -(width + x);
                newW = height;
                newH = width;
                break;
            case 7: // mirrored along the other diagonal
                newX = -(height + y);
                newY = -(width + x);
                newW = height;
                newH = width;
                break;
            default:
                return;
        }

        setBounds(newX, newY, newW, newH);
    }

    /**
     * A zero width or height still counts as valid; only negative sizes are rejected.
     */
    public boolean isInvalid() {
        return width < 0 || height < 0;
    }

    /**
     * Stores the top edge in p as a rectangle of zero height.
     */
    public void toTopEdge(Rect p) {
        p.setBounds(x, y, width, 0);
    }

    /**
     * The bottom edge lies at y + height, a row that containsPoint still counts as inside the
     * rectangle.
     */
    public void toBottomEdge(Rect p) {
        p.setBounds(x, y + height, width, 0);
    }

    public void toLeftEdge(Rect p) {
        p.setBounds(x, y, 0, height);
    }

    public void toRightEdge(Rect p) {
        p.setBounds(x + width, y, 0, height);
    }

    /**
     * The strip sits one unit outside because edges are inclusive: y - 1 is the first row above
     * that the rectangle does not cover, just as y + height + 1 is the first row below it.
     */
    public void adjacentAbove(Rect r) {
        r.setBounds(x, y - 1, width, 0);
    }

    public void adjacentBelow(Rect r) {
        r.setBounds(x, y + height + 1, width, 0);
    }

    public void adjacentLeft(Rect r) {
        r.setBounds(x - 1, y, 0, height);
    }

    public void adjacentRight(Rect r) {
        r.setBounds(x + width + 1, y, 0, height);
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final Rect other = (Rect) obj;
        if (x != other.x) return false;
        if (y != other.y) return false;
        if (width != other.width) return false;
        if (height != other.height) return false;
        return true;
    }

    /**
     * Debug method for readable console output
     */
    public String toString() {
        // Prints "(x,y,width,height)", such as (1,2,3,4).
        StringBuffer buffer = new StringBuffer();
        buffer.append("(").append(x).append(",").append(y).append(",").append(
                width).append(",").append(height).append(")");
        return buffer.toString();
    }
}
