/*
 * Extends KeyState with per-binding touch positions. pressAt, holdAt and releaseAt record where a
 * binding was last pressed, held or released, then call KeyState with keyIndex + 1. advanceFrame
 * runs the base frame step and then copies these positions into the previous-frame arrays and into
 * current. Queries therefore see positions as of the last advanceFrame, not live values. Every
 * array is sized from keyMap.getBindingCount() at construction, so keyIndex must lie between 0 and
 * that count minus one.
 */
package app.input;

import app.geometry.Point;
import app.geometry.Rect;
import javax.microedition.lcdui.Canvas;

public final class KeyboardCanvas extends KeyState {

    // cached points
    private Point[] pressPoints, holdPoints, releasePoints, lastPoints;
    private Point[] prevPressPoints, prevHoldPoints, prevReleasePoints, current;
    private long[] holdTimes;

    private int capacity = 20;

    // -- lifecycle --

    KeyboardCanvas(Canvas canvas, KeyBitRegistry keyMap) {
        super(canvas, keyMap);

        int count = keyMap.getBindingCount();
        prevPressPoints = new Point[count];
        prevHoldPoints = new Point[count];
        prevReleasePoints = new Point[count];
        current = new Point[count];
        pressPoints = new Point[count];
        holdPoints = new Point[count];
        releasePoints = new Point[count];
        lastPoints = new Point[count];

        for (int i = 0; i < count; ++i) {
            prevPressPoints[i] = new Point();
            prevHoldPoints[i] = new Point();
            prevReleasePoints[i] = new Point();
            current[i] = new Point();
            pressPoints[i] = new Point();
            holdPoints[i] = new Point();
            releasePoints[i] = new Point();
            lastPoints[i] = new Point();
        }
        holdTimes = new long[count];
    }

    // -- input handling --

    public void pressAt(int devX, int devY, int keyIndex) {
        pressPoints[keyIndex].setLocation(devX, devY);
        lastPoints[keyIndex].setLocation(devX, devY);
        pressKey(keyIndex + 1);
    }

    public void holdAt(int devX, int devY, int keyIndex) {
        holdPoints[keyIndex].setLocation(devX, devY);
        lastPoints[keyIndex].setLocation(devX, devY);
        setKeyHeld(keyIndex + 1);
        // Stores the time of the latest hold for this index, in milliseconds.
        holdTimes[keyIndex] = System.currentTimeMillis();
    }

    public void releaseAt(int devX, int devY, int keyIndex) {
        releasePoints[keyIndex].setLocation(devX, devY);
        lastPoints[keyIndex].setLocation(devX, devY);
        releaseKey(keyIndex + 1);
    }

    // -- game loop --

    public void advanceFrame() {
        super.advanceFrame();

        // copyFrom copies the coordinates, so each snapshot array keeps its own Point objects, and
        // later input does not change them until the next frame.
        int count = keyMap.getBindingCount();
        for (int i = 0; i < count; ++i) {
            prevPressPoints[i].copyFrom(pressPoints[i]);
            prevHoldPoints[i].copyFrom(holdPoints[i]);
            prevReleasePoints[i].copyFrom(releasePoints[i]);
            current[i].copyFrom(lastPoints[i]);
        }
    }

    // -- query methods --

    public Point getCurrent(int keyIndex) {
        // keyIndex indexes current directly, as in pressAt, holdAt and releaseAt.
        return current[keyIndex];
    }

    public boolean containsAt(Rect rect, int keyIndex) {
        Point point = getCurrent(keyIndex);
        return rect.containsPoint(point.x, point.y);
    }

    /**
     * Tests only index 0, using the position captured at the last advanceFrame.
     */
    public boolean hitsFirst(Rect rect) {
        return containsAt(rect, 0);
    }

    /**
     * query selects what is asked of leftSoftBit: 0 is pressed, 1 held, 2 released, 3 active and 4
     * double tap. Any other value gives false.
     */
    public boolean isKeyDown(int query) {
        // The branches are exclusive, so only the one check named by query runs on leftSoftBit;
        // for example, isKeyDown(1) is true while that bit is held.
        if (query == 4) {
            if (wasDoubleTapped(KeyBitRegistry.leftSoftBit)) return true;
        }
        else if (query == 0) {
            if (isPressed(KeyBitRegistry.leftSoftBit)) return true;
        }
        else if (query == 1) {
            if (isHeld(KeyBitRegistry.leftSoftBit)) return true;
        }
        else if (query == 2) {
            if (wasReleased(KeyBitRegistry.leftSoftBit)) return true;
        }
        else if (query == 3) {
            if (isActive(KeyBitRegistry.leftSoftBit)) return true;
        }
        return false;
    }
}
