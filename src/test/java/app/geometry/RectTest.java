/*
 * Checks Rect's intersection and its orient transforms against worked rectangles, each given as x,
 * y, width, height.
 */
package app.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RectTest {

    @Test
    public void intersectionOfOverlappingAndSeparateRects() {
        Rect a = new Rect(0, 0, 10, 10);
        Rect b = new Rect(6, 4, 10, 10);
        Rect out = new Rect();
        assertTrue(a.intersects(b));
        // The overlap runs from x 6 to 10 and from y 4 to 10, so its width is 4 and its height is
        // 6.
        a.intersectInto(b, out);
        assertEquals(new Rect(6, 4, 4, 6), out);

        Rect far = new Rect(20, 20, 5, 5);
        assertFalse(a.intersects(far));
        a.intersectInto(far, out);
        assertTrue(out.isInvalid());
    }

    @Test
    public void orientationsMirrorAndRotateLikeTheSpriteTransforms() {
        Rect r = new Rect(2, 3, 5, 4);
        // Mirror: x becomes -(2 + 5) = -7, and the rest stays the same.
        r.orient(2);
        assertEquals(new Rect(-7, 3, 5, 4), r);

        r = new Rect(2, 3, 5, 4);
        // Width and height swap, x becomes -(3 + 4) = -7, and y takes the old x of 2.
        r.orient(5);
        assertEquals(new Rect(-7, 2, 4, 5), r);

        r = new Rect(2, 3, 5, 4);
        r.orient(6);
        // x takes the old y of 3, y becomes -(2 + 5) = -7, and the sizes swap.
        assertEquals(new Rect(3, -7, 4, 5), r);
    }
}
