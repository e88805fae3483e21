/*
 * A mutable integer point that can be moved in place, translated and transformed by one of eight
 * orientations, with static helpers for squared and whole-number distance. Both constructors go
 * through setLocation. copyFrom, translate and orient change the point itself and return nothing.
 * equals compares the class and both coordinates, and toString prints "(x,y)".
 */
package app.geometry;

import app.math.MathUtil;

public class Point {

    public int x, y;

    // -- lifecycle --

    public Point() {
        this(0, 0);
    }

    public Point(int nX, int nY) {
        setLocation(nX, nY);
    }

    // -- fields --

    public void setLocation(int nX, int nY) {
        x = nX;
        y = nY;
    }

    public void copyFrom(Point p) {
        x = p.x;
        y = p.y;
    }

    public void translate(int dX, int dY) {
        x += dX;
        y += dY;
    }

    public void orient(int orientation) {
        // Starting from the current coordinates means an orientation outside 0 to 7 matches no
        // case and writes the point back unchanged. Both new values are computed from the old x
        // and y before setLocation writes them, because writing x first would spoil the swapping
        // cases such as 4. For example, case 5 turns (2,3) into (-3,2).
        int newX = x, newY = y;
        switch (orientation) {
            case 0: // unchanged
                break;
            case 1: // mirrored vertically
                newX = x;
                newY = -y;
                break;
            case 2: // Mirrored horizontally
                newX = -x;
                newY = y;
                break;
            case 3: // mirrored horizontally and vertically
                newX = -x;
                newY = -y;
                break;
            case 4: // mirrored diagonally
                newX = y;
                newY = x;
                break;
            case 5: // rotated by 90 degrees
                newX = -y;
                newY = x;
                break;
            case 6: // rotated by 90 degrees the other way
                newX = y;
                newY = -x;
                break;
            case 7: // mirrored along the other diagonal
                newX = -y;
                newY = -x;
                break;
        }
        setLocation(newX, newY);
    }

    /**
     * Example: (1,2) and (4,6) give dx -3 and dy -4, so the result is 25; no root is taken.
     */
    public static int distanceSquared(int x1, int y1, int x2, int y2) {
        int dx = x1 - x2;
        int dy = y1 - y2;
        return dx * dx + dy * dy;
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        // For the points above this gives 5; the value from MathUtil.sqrt is cast to int, so any
        // fraction is dropped.
        return (int)MathUtil.sqrt(distanceSquared(x1, y1, x2, y2));
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Comparing exact classes means a subclass instance never equals a plain Point, even with
        // the same coordinates.
        if (getClass() != obj.getClass()) return false;
        final Point other = (Point) obj;
        if (x != other.x) return false;
        if (y != other.y) return false;
        return true;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("(").append(x).append(",").append(y).append(")");
        return buffer.toString();
    }
}
