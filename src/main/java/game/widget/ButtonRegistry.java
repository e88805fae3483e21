/*
 * Holds the shared on-screen key buttons as static fields: four soft or direction keys, left and
 * right keys, and four option keys. initSoftKeys must run before resetAll, drawKey or updateAll,
 * which call the soft and direction buttons without null checks. The option buttons come from
 * initOptionKeys and are optional: updateAll steps them only when option0 has been created.
 * drawKey and drawOption map small key codes to buttons.
 */
package game.widget;

import app.sprite.Animation;
import app.graphics.ScreenConfig;
import app.input.KeyBitRegistry;

import javax.microedition.lcdui.Graphics;

public class ButtonRegistry {
    public static AnimatedButton dpadDown;
    public static AnimatedButton dpadUp;
    public static AnimatedButton softKeyRight;
    public static AnimatedButton softKeyLeft;
    public static AnimatedButton dpadLeft;
    public static AnimatedButton dpadRight;
    public static AnimatedButton option0;
    public static AnimatedButton option1;
    public static AnimatedButton option2;
    public static AnimatedButton option3;

    /**
     * Resets only the six soft and direction buttons; the option buttons keep their state.
     */
    public static void resetAll() {
        dpadDown.reset();
        dpadUp.reset();
        softKeyRight.reset();
        softKeyLeft.reset();
        dpadLeft.reset();
        dpadRight.reset();
    }

    /**
     * Codes 1 to 4 select left soft key, right soft key, up and down; any other code draws
     * nothing.
     */
    public static void drawKey(Graphics g, byte key) {
        AnimatedButton button = null;
        switch (key) {
            case 1:
                button = softKeyLeft;
                break;

            case 2:
                button = softKeyRight;
                break;

            case 3:
                button = dpadUp;
                break;

            case 4:
                button = dpadDown;
                break;

            default:
                return;
        }

        button.render(g);
    }

    /**
     * Codes 1 to 4 select option0 to option3 and move the button to x and y before drawing; any
     * other code leaves button null and draws nothing.
     */
    public static void drawOption(Graphics g, byte option, int x, int y) {
        AnimatedButton button = null;
        switch (option) {
            case 1:
                button = option0;
                break;

            case 2:
                button = option1;
                break;

            case 3:
                button = option2;
                break;

            case 4:
                button = option3;
                break;
        }

        if (button == null)
            return;

        button.setPosition(x, y);
        button.render(g);
    }

    public static void initSoftKeys(Animation animation) {
        if (ScreenConfig.swapKeyAxes) {
            // With swapped axes, the left soft key and the up key get animation rate 2 through the
            // constructor flag.
            softKeyLeft = new AnimatedButton(animation, 0, 1, true);
            softKeyRight = new AnimatedButton(animation, 2, 3, false);
            dpadUp = new AnimatedButton(animation, 4, 5, true);
            dpadDown = new AnimatedButton(animation, 6, 7, false);
        } else {
            softKeyLeft = new AnimatedButton(animation, 0, 1, false);
            softKeyRight = new AnimatedButton(animation, 2, 3, false);
            dpadUp = new AnimatedButton(animation, 4, 5, false);
            dpadDown = new AnimatedButton(animation, 6, 7, false);
        }

        // Frames come in rest and pressed pairs: 0/1, 2/3, 4/5, 6/7, 8/9, 10/11.
        dpadLeft = new AnimatedButton(animation, 8, 9, false);
        dpadRight = new AnimatedButton(animation, 10, 11, false);
        // setKeyMask binds each button's key; setPosition then sets its place.
        softKeyLeft.setKeyMask(KeyBitRegistry.fireMask);
        softKeyRight.setKeyMask(KeyBitRegistry.customMask);
        dpadUp.setKeyMask(KeyBitRegistry.fireMask);
        dpadDown.setKeyMask(KeyBitRegistry.customMask);

        // with swapped axes the two sides trade places
        int leftX, rightX;
        if (ScreenConfig.swapKeyAxes) {
            // Buttons sit 15 pixels from a side edge. On a 240-wide screen, swapped axes put leftX
            // at 225 and rightX at 15.
            leftX = ScreenConfig.screenWidth - 15;
            rightX = 15;
        } else {
            leftX = 15;
            rightX = ScreenConfig.screenWidth - 15;
        }

        // Every soft and direction button is anchored at the bottom edge of the screen.
        int bottomY = ScreenConfig.screenHeight - 0;
        softKeyLeft.setPosition(leftX, bottomY);
        dpadUp.setPosition(leftX, bottomY);
        softKeyRight.setPosition(rightX, bottomY);
        dpadDown.setPosition(rightX, bottomY);

        if (ScreenConfig.useNumericKeys) {
            // With numeric keys, left and right trade both their key masks and their sides
            // compared with the other branch.
            dpadLeft.setKeyMask(KeyBitRegistry.customBit2);
            dpadRight.setKeyMask(KeyBitRegistry.customBit1);
            dpadLeft.setPosition(rightX, bottomY);
            dpadRight.setPosition(leftX, bottomY);
        } else {
            dpadLeft.setKeyMask(KeyBitRegistry.customBit1);
            dpadRight.setKeyMask(KeyBitRegistry.customBit2);
            dpadLeft.setPosition(leftX, bottomY);
            dpadRight.setPosition(rightX, bottomY);
        }
    }

    public static void initOptionKeys(Animation animation) {
        // Rest and pressed frames are the same, so pressing an option does not change its frame.
        option0 = new AnimatedButton(animation, 0, 0, false);
        option1 = new AnimatedButton(animation, 1, 1, false);
        option2 = new AnimatedButton(animation, 2, 2, false);
        option3 = new AnimatedButton(animation, 3, 3, false);
        option0.setKeyMask(KeyBitRegistry.upMask);
        option1.setKeyMask(KeyBitRegistry.downMask);
        option2.setKeyMask(KeyBitRegistry.leftMask);
        option3.setKeyMask(KeyBitRegistry.rightMask);
    }

    public static void updateAll() {
        dpadDown.step();
        dpadUp.step();
        softKeyRight.step();
        softKeyLeft.step();
        dpadLeft.step();
        dpadRight.step();
        // Only option0 is checked; the four option buttons are always created together by
        // initOptionKeys.
        if (option0 != null) {
            option0.step();
            option1.step();
            option2.step();
            option3.step();
        }
    }
}
