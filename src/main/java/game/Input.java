package game;

import app.geometry.Rect;
import app.graphics.GameCanvasBase;
import app.graphics.ScreenConfig;
import app.input.KeyBitRegistry;
import app.sprite.Animation;

/**
 * Static key queries over GameCanvasBase.keyState with the KeyBitRegistry masks, and the pointer
 * hit test over what GameCanvasBase.pointerHandler records.
 */
public final class Input {
    /** The soft-key icons that ScreenManager draws. */
    public static Animation hudSprites;
    /** A tap anywhere on the screen confirms. */
    public static Rect confirmKey = new Rect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);

    private Input() {
    }

    public static boolean isUpPressed() {
        // Each query tests one bit mask of the current key state, so several keys can read as
        // pressed together.
        return GameCanvasBase.keyState.isPressed(KeyBitRegistry.upMask);
    }

    public static boolean isDownPressed() {
        return GameCanvasBase.keyState.isPressed(KeyBitRegistry.downMask);
    }

    public static boolean isLeftPressed() {
        return GameCanvasBase.keyState.isPressed(KeyBitRegistry.leftMask);
    }

    public static boolean isRightPressed() {
        return GameCanvasBase.keyState.isPressed(KeyBitRegistry.rightMask);
    }

    /**
     * Prev is the same test as left and next the same as right. A change to those masks changes
     * both.
     */
    public static boolean isPrevPressed() {
        return isLeftPressed();
    }

    public static boolean isNextPressed() {
        return isRightPressed();
    }

    /** Fire, 5 or the left soft key. */
    public static boolean isSelectPressed() {
        return GameCanvasBase.keyState.isPressed(KeyBitRegistry.fireMask);
    }

    /** The right soft key. */
    public static boolean isCancelPressed() {
        return GameCanvasBase.keyState.isPressed(KeyBitRegistry.customMask);
    }

    /**
     * True when the pointer query (0 pressed, 1 held, 2 released, 3 active, 4 double tap) holds and
     * the touch point lies in the rectangle.
     */
    public static boolean isTouchIn(Rect rect, int query) {
        // Both must hold. A touch in the rectangle in another pointer state, or in the asked state
        // outside it, gives false.
        return GameCanvasBase.pointerHandler.isKeyDown(query) && GameCanvasBase.pointerHandler.hitsFirst(rect);
    }
}
