/*
 * A mutable integer width and height; the no-argument constructor leaves both at zero, and
 * toString prints them as "width x height", such as 3 x 4.
 */
package app.geometry;

public class Size {

    public int width, height;

    // -- lifecycle --

    public Size() {}

    public Size(int nWidth, int nHeight) {
        setSize(nWidth, nHeight);
    }

    // -- fields --

    public void setSize(int nWidth, int nHeight) {
        width = nWidth;
        height = nHeight;
    }

    // -- debugging --

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(width).append(" x ").append(height);
        return buffer.toString();
    }
}
