/*
 * Turns touch drags into direction key presses, like an on-screen joystick around pressOrigin. A
 * press or drag within stepLimit of the origin starts a drag owned by that pointer. Each later
 * event measures the offset from the origin and picks one of eight direction sectors. It then
 * clears the keys of the previous sector and presses the keys bound to the new one through the
 * shared KeyState. A release sends key releases for the final sector and ends the drag, as
 * disabling does. The trackers record the last press, release, drag and any-event positions.
 */
package app.input;

import app.geometry.Point;

public class TouchHandler {
    /**
     * Centre from which distance, direction and the start radius are measured.
     */
    private Point pressOrigin;
    /**
     * The touch point pulled back toward pressOrigin so that it lies at most maxStep away.
     */
    private Point currentPoint;
    private int maxStep;
    private int stepLimit;
    private int stepsTaken;
    private int lastDistance;
    private int lastSector;
    private boolean enabled;
    private boolean dragging;
    public Point pressTracker;
    public Point releaseTracker;
    public Point dragTracker;
    public Point moveTracker;
    /**
     * Eight slots, one for each direction sector 1 to 8 at index sector - 1, each holding the
     * bindings pressed while that sector is active.
     */
    private KeyBinding[][] sectorBindings;
    private KeyState keyState;
    /**
     * Integer.MIN_VALUE means no pointer owns the handler; any other value is the pointer that
     * started the current drag.
     */
    private int activePointerId;
    public int selectedColor;
    public int hoverColor;

    public TouchHandler(KeyState keyState) {
        this.keyState = keyState;
        this.pressOrigin = new Point();
        this.currentPoint = new Point();
        this.pressTracker = new Point();
        this.releaseTracker = new Point();
        this.dragTracker = new Point();
        this.moveTracker = new Point();
        this.sectorBindings = new KeyBinding[8][];
        this.registerDefaultSectors();
        // Starts disabled; endDrag also sets activePointerId to the no-owner value, which the
        // field's default 0 would not be.
        this.setEnabled(false);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!this.enabled) {
            this.endDrag();
        }

    }

    private boolean isOtherPointer(int pointerId) {
        return this.activePointerId != Integer.MIN_VALUE && this.activePointerId != pointerId;
    }

    public boolean shouldHandlePress(int x, int y, int pointerId) {
        if (!this.enabled) {
            return false;
        } else if (this.isOtherPointer(pointerId)) {
            return false;
        } else {
            // During a drag, any position from the owning pointer is accepted; otherwise the touch
            // must fall within stepLimit of pressOrigin.
            return this.dragging || this.isWithinStep(x, y, this.stepLimit);
        }
    }

    public boolean shouldHandleRelease(int x, int y, int pointerId) {
        if (!this.enabled) {
            return false;
        } else if (this.isOtherPointer(pointerId)) {
            return false;
        } else {
            // Only a drag in progress takes a release; a release with no drag falls through to the
            // other handlers.
            return this.dragging;
        }
    }

    public boolean isTouchAccepted(int x, int y, int pointerId) {
        return this.shouldHandlePress(x, y, pointerId);
    }

    public void onPress(int x, int y, int pointerId) {
        this.pressTracker.setLocation(x, y);
        this.moveTracker.setLocation(x, y);
        this.updateDrag(x, y, pointerId);
    }

    public void onRelease(int x, int y, int pointerId) {
        this.releaseTracker.setLocation(x, y);
        this.moveTracker.setLocation(x, y);
        this.finishDrag(x, y, pointerId);
    }

    public void onDrag(int x, int y, int pointerId) {
        this.dragTracker.setLocation(x, y);
        this.moveTracker.setLocation(x, y);
        this.updateDrag(x, y, pointerId);
    }

    private void updateDrag(int x, int y, int pointerId) {
        // The drag starts on the first accepted event inside the start radius and is bound to that
        // pointer.
        if (!this.dragging && this.isWithinStep(x, y, this.stepLimit)) {
            this.beginDrag(pointerId);
        }

        if (this.dragging) {
            KeyBinding[] sectors = this.updateSector(x, y);
            if (sectors != null) {
                for(int i = 0; i < sectors.length; ++i) {
                    this.keyState.pressKey(sectors[i].keyCode);
                }
            }
        }

    }

    private void finishDrag(int x, int y, int pointerId) {
        if (this.dragging) {
            // Recomputing the sector here also clears the previous sector's bits before the
            // release keys are sent.
            KeyBinding[] sectors = this.updateSector(x, y);
            if (sectors != null) {
                for(int i = 0; i < sectors.length; ++i) {
                    this.keyState.releaseKey(sectors[i].keyCode);
                }
            }

            this.endDrag();
        }

    }

    private void beginDrag(int pointerId) {
        this.activePointerId = pointerId;
        this.dragging = true;
        this.applyPressColors();
    }

    private void endDrag() {
        this.resetDragState();
        this.activePointerId = Integer.MIN_VALUE;
        this.dragging = false;
        this.applyIdleColors();
    }

    private void resetDragState() {
        this.lastDistance = 0;
        this.stepsTaken = 0;
        this.currentPoint.copyFrom(this.pressOrigin);
        this.lastSector = 0;
    }

    private KeyBinding[] updateSector(int x, int y) {
        // Saved before the update so its keys can be cleared once the new sector is known.
        int previousSector = this.lastSector;
        if (x == this.pressOrigin.x && y == this.pressOrigin.y) {
            // Exactly on the origin there is no direction: sector 0, currentPoint back at the
            // origin, and no bindings returned.
            this.resetDragState();
        } else {
            this.lastDistance = Point.distance(x, y, this.pressOrigin.x, this.pressOrigin.y);
            // Example: lastDistance 50 and maxStep 20 give stepsTaken 20, so touch (130,140) from
            // origin (100,100) puts currentPoint at (20*30/50+100, 20*40/50+100) = (112,116).
            this.stepsTaken = this.lastDistance > this.maxStep ? this.maxStep : this.lastDistance;
            this.currentPoint.x = this.stepsTaken * (x - this.pressOrigin.x) / this.lastDistance + this.pressOrigin.x;
            this.currentPoint.y = this.stepsTaken * (y - this.pressOrigin.y) / this.lastDistance + this.pressOrigin.y;
            this.lastSector = computeDirection(this.pressOrigin.x, this.pressOrigin.y, x, y);
        }

        // Runs even when the sector is unchanged, so the same keys are cleared here and then
        // pressed again by the caller.
        this.fireSectorRelease(previousSector);
        return this.getSectors(this.lastSector);
    }

    private void fireSectorRelease(int sector) {
        KeyBinding[] sectors = this.getSectors(sector);
        if (sectors != null) {
            for(int i = 0; i < sectors.length; ++i) {
                if (sectors[i] != null) {
                    // clearBits wipes the bits from the current and previous states alike; null
                    // entries are slots whose mask had no binding.
                    this.keyState.clearBits(sectors[i].mask);
                }
            }
        }

    }

    public void bindSector(int sector, long[] masks) {
        // Sector 0 means no direction and cannot be bound.
        if (sector != 0) {
            int count = masks.length;
            int index = this.sectorIndex(sector);
            this.sectorBindings[index] = new KeyBinding[count];

            for(int i = 0; i < count; ++i) {
                // Each mask must exactly equal a single binding's mask; otherwise the slot holds
                // null.
                KeyBinding binding = this.keyState.keyMap.findBinding(masks[i]);
                this.sectorBindings[index][i] = binding;
            }

        }
    }

    private void registerDefaultSectors() {
        // Reads the shared bit fields, so the game key map must already be built. Sectors 5 to 8
        // press two keys each: up-left, up-right, down-left and down-right.
        this.bindSector(1, new long[]{KeyBitRegistry.upBit});
        this.bindSector(2, new long[]{KeyBitRegistry.downBit});
        this.bindSector(3, new long[]{KeyBitRegistry.leftBit});
        this.bindSector(4, new long[]{KeyBitRegistry.rightBit});
        this.bindSector(5, new long[]{KeyBitRegistry.leftBit, KeyBitRegistry.upBit});
        this.bindSector(6, new long[]{KeyBitRegistry.rightBit, KeyBitRegistry.upBit});
        this.bindSector(7, new long[]{KeyBitRegistry.leftBit, KeyBitRegistry.downBit});
        this.bindSector(8, new long[]{KeyBitRegistry.rightBit, KeyBitRegistry.downBit});
    }

    private KeyBinding[] getSectors(int sector) {
        if (sector == 0) {
            return null;
        } else {
            int index = this.sectorIndex(sector);
            return this.sectorBindings[index];
        }
    }

    private int sectorIndex(int sector) {
        return sector - 1;
    }

    private boolean isWithinStep(int x, int y, int radius) {
        return isWithinRadius(this.pressOrigin.x, this.pressOrigin.y, radius, x, y);
    }

    public static byte computeDirection(int x1, int y1, int x2, int y2) {
        int direction = 0;
        int dx = x2 - x1;
        // y is flipped so that up on screen gives a positive dy.
        int dy = y1 - y2;
        if (dx == 0) {
            if (dy > 0) {
                direction = 1;
            } else if (dy < 0) {
                direction = 2;
            }

            // A zero offset returns 0, meaning no direction.
            return (byte)direction;
        } else {
            // slope scaled by 1000; 414 and 2414 are tan(22.5°) and tan(67.5°) at that scale
            int slope = dy * 1000 / dx;
            // Integer division truncates toward zero. Example: dx 10 and dy 10 give slope 1000,
            // between 414 and 2414, so 6; dx -10 and dy 10 give -1000, which falls to the last
            // branch, so 5.
            if (slope < -2414 || slope >= -414) {
                if (slope <= 414 && slope >= -414) {
                    direction = dx > 0 ? 4 : 3;
                } else if (slope < 2414 && slope > 414) {
                    direction = dx > 0 ? 6 : 7;
                } else {
                    direction = dy > 0 ? 1 : 2;
                }
            } else {
                // Slopes from -2414 up to just below -414 are the diagonals where dx and dy have
                // opposite signs.
                direction = dx > 0 ? 8 : 5;
            }

            return (byte)direction;
        }
    }

    public static boolean isWithinRadius(int centerX, int centerY, int radius, int x, int y) {
        boolean within = false;
        int distanceSquared = Point.distanceSquared(centerX, centerY, x, y);
        // Compares squared distances so no square root is needed; a point exactly on the radius
        // counts as inside.
        if (distanceSquared <= radius * radius) {
            within = true;
        }

        return within;
    }

    protected void applyPressColors() {
        // Set when a drag begins; applyIdleColors sets both back to 16777215 when it ends.
        this.selectedColor = 16711680;
        this.hoverColor = 65280;
    }

    protected void applyIdleColors() {
        this.selectedColor = 16777215;
        this.hoverColor = 16777215;
    }
}
