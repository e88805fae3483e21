package app.input;

import app.geometry.Point;
import app.geometry.Rect;
import javax.microedition.lcdui.Canvas;

/**
 * Records the last touch point for press, hold and release for each binding bit, and snapshots
 * them once per frame.
 */
public final class PointerKeyState extends KeyState {

    // cached points
    private Point[] pressRects, holdRects, releaseRects, anchors;
    private Point[] pressed2, held2, released2, current;
    private long[] pressTimes;

    private int capacity = 20;

    // -- lifecycle --

    PointerKeyState(Canvas canvas, KeyBitRegistry keyMap) {
        super(canvas, keyMap);

        // Every array is sized by the binding count, so keyIndex must stay below it.
        int count = keyMap.getBindingCount();
        pressed2 = new Point[count];
        held2 = new Point[count];
        released2 = new Point[count];
        current = new Point[count];
        pressRects = new Point[count];
        holdRects = new Point[count];
        releaseRects = new Point[count];
        anchors = new Point[count];

        for (int i = 0; i < count; ++i) {
            pressed2[i] = new Point();
            held2[i] = new Point();
            released2[i] = new Point();
            current[i] = new Point();
            pressRects[i] = new Point();
            holdRects[i] = new Point();
            releaseRects[i] = new Point();
            anchors[i] = new Point();
        }
        pressTimes = new long[count];
    }

    // -- input handling --

    public void addPressArea(int devX, int devY, int keyIndex) {
        int bitIndex = keyIndex;
        pressRects[bitIndex].setLocation(devX, devY);
        anchors[bitIndex].setLocation(devX, devY);
        // Key codes passed to KeyState are keyIndex plus one.
        pressKey(bitIndex + 1);
    }

    public void addHoldArea(int devX, int devY, int keyIndex) {
        int bitIndex = keyIndex;
        holdRects[bitIndex].setLocation(devX, devY);
        anchors[bitIndex].setLocation(devX, devY);
        setKeyHeld(bitIndex + 1);
        // Stores the time of the hold event for this key.
        pressTimes[bitIndex] = System.currentTimeMillis();
    }

    public void addReleaseArea(int devX, int devY, int keyIndex) {
        int bitIndex = keyIndex;
        int keyCode = bitIndex + 1;
        releaseRects[bitIndex].setLocation(devX, devY);
        anchors[bitIndex].setLocation(devX, devY);
        releaseKey(keyCode);
    }

    // -- game loop --

    public void advanceFrame() {
        // The base frame update runs first. The copies are taken after it, so queries during the
        // frame see a stable snapshot.
        super.advanceFrame();

        int count = keyMap.getBindingCount();
        for (int i = 0; i < count; ++i) {
            pressed2[i].copyFrom(pressRects[i]);
            held2[i].copyFrom(holdRects[i]);
            released2[i].copyFrom(releaseRects[i]);
            current[i].copyFrom(anchors[i]);
        }
    }

    // -- query methods --

    public Point getCurrent(int keyCode) {
        // keyCode indexes current directly, with no minus one, unlike the add methods.
        return current[keyCode];
    }

    public boolean containsAt(Rect rect, int keyCode) {
        Point point = getCurrent(keyCode);
        return rect.containsPoint(point.x, point.y);
    }

    public boolean hitsFirst(Rect rect) {
        return containsAt(rect, 0);
    }

    /**
     * Here keyCode picks a query on leftSoftBit: 0 is pressed, 1 held, 2 released, 3 active and 4
     * double tap. Any other value gives false.
     */
    public boolean isKeyDown(int keyCode) {
        if (keyCode == 4) {
            if (wasDoubleTapped(KeyBitRegistry.leftSoftBit)) return true;
        }
        else if (keyCode == 0) {
            if (isPressed(KeyBitRegistry.leftSoftBit)) return true;
        }
        else if (keyCode == 1) {
            if (isHeld(KeyBitRegistry.leftSoftBit)) return true;
        }
        else if (keyCode == 2) {
            if (wasReleased(KeyBitRegistry.leftSoftBit)) return true;
        }
        else if (keyCode == 3) {
            if (isActive(KeyBitRegistry.leftSoftBit)) return true;
        }
        return false;
    }
}
