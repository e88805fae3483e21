/*
 * Maps device touch coordinates onto a fixed on-screen key layout and forwards press, release and
 * hold to a KeyState. Construction allocates 19 key rectangles, lays them out relative to an
 * origin, then binds key numbers 1 to 19 to bindings looked up in the listener's keyMap, so the
 * listener must be set first. Key numbers are one-based. Key 0 means no key was hit, and
 * getBindings then returns null, so nothing is forwarded. The handler starts disabled and hidden,
 * and isHit checks those flags and the menu area.
 */
package app.input;

import app.geometry.Point;
import app.geometry.Rect;

public class KeyHandler {

    // labels of the on-screen keys, in key number order
    private String[] keyLabels = {"\u5de6\u8f6f", "\u53f3\u8f6f", "\u786e\u5b9a", "\u4e0a", "\u4e0b", "\u5de6", "\u53f3", "1",
            "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};

    // keyboard rectangles
    private Point origin;
    private Rect[] keyRects;
    private Rect menuRect;

    // associated key states
    private KeyBinding[][] keyBindings;

    // game action data
    private KeyState listener;
    private int selected;
    private boolean enabled;
    private boolean visible;

    // -- lifecycle --

    public KeyHandler(KeyState pad) {
        listener = pad;

        // allocate must run first, because layoutKeys and bindKeys fill the arrays it creates.
        allocate();
        layoutKeys();
        bindKeys();

        setEnabled(false);
        setVisible(false);
    }

    private void allocate() {
        keyBindings = new KeyBinding[19][];
        keyRects = new Rect[19];
        for (int i = 0; i < keyRects.length; ++i)
            keyRects[i] = new Rect();
        menuRect = new Rect();
        origin = new Point();
    }

    /**
     * compute positions and sizes of keys
     */
    private void layoutKeys() {
        // The area is relative to origin, which is created at (0,0) and not changed anywhere in
        // this class.
        menuRect.setBounds(0, -10, 242, 222);

        // soft key hit areas
        int hitW = 44, hitH = 18;
        keyRects[toIndex(1)].setBounds(17, 12, hitW, hitH); // left soft
        keyRects[toIndex(2)].setBounds(180, 12, hitW, hitH); // right soft

        // direction pad and fire hit area

        // key size, spacing and zero location
        int keyW = 30, keyH = 22;
        int spacingX = keyW + 4, spacingY = keyH + 4;
        // The select key sits at (108,22). Each neighbour is one spacing away: up at y 22 - 26 =
        // -4, left at x 108 - 34 = 74.
        int x = 108, y = 22;

        keyRects[toIndex(3)].setBounds(x, y, keyW, keyH); // select
        keyRects[toIndex(4)].setBounds(x, y - spacingY, keyW, keyH); // up
        keyRects[toIndex(5)].setBounds(x, y + spacingY, keyW, keyH); // down
        keyRects[toIndex(6)].setBounds(x - spacingX, y, keyW, keyH); // left
        keyRects[toIndex(7)].setBounds(x + spacingX, y, keyW, keyH); // right

        // number and special key size, spacing and zero
        int keyXOffset = 15, keyYOffset = 12;
        x = 13;
        y = 85;

        spacingX = keyXOffset + 62;
        spacingY = keyYOffset + 22;
        // offset helps to calculate location of key
        int offsetOfKey1Index = toIndex(8);

        // Keys 8 to 19 (indices 7 to 18) fill a grid three wide, with column (i - 7) % 3 and row
        // (i - 7) / 3. For example, key 12 at index 11 has offset 4, giving column 1 and row 1, so
        // it lands at x 13 + 77 = 90 and y 85 + 34 = 119, with size 62 by 22.
        for (int i = offsetOfKey1Index; i <= toIndex(19); ++i)
            keyRects[i].setBounds(
                x + (i - offsetOfKey1Index) % 3 * spacingX,
                y + ((i - offsetOfKey1Index) / 3) * spacingY, 62,
                22);
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    public void setVisible(boolean flag) {
        visible = flag;
    }

    // -- key mapping --

    private void bindKeys() {
        // keys 1 & 2 are the left and right soft keys
        setKeyCode(1, KeyBitRegistry.customBit1);
        setKeyCode(2, KeyBitRegistry.customBit2);
        setKeyCode(3, KeyBitRegistry.fireBit);
        setKeyCode(4, KeyBitRegistry.upBit);
        setKeyCode(5, KeyBitRegistry.downBit);
        setKeyCode(6, KeyBitRegistry.leftBit);
        setKeyCode(7, KeyBitRegistry.rightBit);
        setKeyCode(8, KeyBitRegistry.key1Bit);
        setKeyCode(9, KeyBitRegistry.key2Bit);
        setKeyCode(10, KeyBitRegistry.key3Bit);
        setKeyCode(11, KeyBitRegistry.key4Bit);
        setKeyCode(12, KeyBitRegistry.key5Bit);
        setKeyCode(13, KeyBitRegistry.key6Bit);
        setKeyCode(14, KeyBitRegistry.key7Bit);
        setKeyCode(15, KeyBitRegistry.key8Bit);
        setKeyCode(16, KeyBitRegistry.key9Bit);
        setKeyCode(17, KeyBitRegistry.keyStarBit);
        setKeyCode(18, KeyBitRegistry.key0Bit);
        setKeyCode(19, KeyBitRegistry.keyPoundBit);
    }

    public void setKeyCodes(int keyCode, long[] keyMask) {
        // Key 0 stands for no key and is ignored. Otherwise each mask is resolved once through
        // listener.keyMap.findBinding, and the result replaces any earlier bindings for that key.
        if (keyCode == 0) return;
        int length = keyMask.length;
        int index = toIndex(keyCode);
        keyBindings[index] = new KeyBinding[length];
        for (int k = 0; k < length; ++k) {
            keyBindings[index][k] = listener.keyMap.findBinding(keyMask[k]);
        }
    }

    public void setKeyCode(int keyCode, long keyMask) {
        setKeyCodes(keyCode, new long[]{keyMask});
    }

    // -- key numbers and indices --

    private int toIndex(int key) {
        return key - 1;
    }
    private int toNumber(int index) {
        return index + 1;
    }

    private int findKey(int devX, int devY) {
        int relX = toLocalX(devX), relY = toLocalY(devY);
        int index = 0;
        // The first rectangle in index order that contains the point decides the key; if none
        // does, 0 is returned.
        for (int i = 0; i < keyRects.length; ++i)
            if (keyRects[i].containsPoint(relX, relY)) {
                index = toNumber(i);
                break;
            }
        return index;
    }

    private KeyBinding[] getBindings(int keyCode) {
        // Returns null both for key 0 and for a key whose bindings were never set.
        if (keyCode == 0) return null;
        int index = toIndex(keyCode);
        return keyBindings[index];
    }

    // -- coordinates and hit testing --

    private int toLocalX(int devX) {
        return devX - origin.x;
    }
    private int toLocalY(int devY) {
        return devY - origin.y;
    }

    /**
     * Only tells whether the point falls in the menu area while the handler is enabled and
     * visible; it does not work out which key was hit.
     */
    public boolean isHit(int devX, int devY) {
        if (!enabled) return false;
        if (!visible) return false;

        int relX = toLocalX(devX), relY = toLocalY(devY);
        if (!menuRect.containsPoint(relX, relY)) return false;

        return true;
    }

    private KeyBinding[] selectAt(int devX, int devY) {
        // selected is overwritten on every call, including with 0 when no key is hit.
        selected = findKey(devX, devY);
        return getBindings(selected);
    }

    public void press(int devX, int devY) {
        // Neither press, release nor hold checks the enabled or visible flags. Each forwards the
        // keyCode of every binding stored for the key.
        KeyBinding[] bindings = selectAt(devX, devY);
        if (bindings != null)
            for (int k = 0; k < bindings.length; ++k)
                listener.pressKey(bindings[k].keyCode);
    }

    public void release(int devX, int devY) {
        KeyBinding[] bindings = selectAt(devX, devY);
        if (bindings != null)
            for (int k = 0; k < bindings.length; ++k)
                listener.releaseKey(bindings[k].keyCode);
    }

    public void hold(int devX, int devY) {
        KeyBinding[] bindings = selectAt(devX, devY);
        if (bindings != null)
            for (int k = 0; k < bindings.length; ++k)
                listener.setKeyHeld(bindings[k].keyCode);
    }
}
