/*
 * Gives each registered key code or game action its own bit of a long and keeps the bindings that
 * KeyState matches incoming keys against. Subclasses call addKeyBit and addGameActionBit in a
 * chosen order, each call taking the next bit. The results go into shared static fields, so the
 * last registry built decides those values. initCombinedMasks then ORs a digit key with its game
 * action so either one satisfies a direction or fire test.
 */
package app.input;

import javax.microedition.lcdui.Canvas;

public abstract class KeyBitRegistry {
    public static long key0Bit;
    public static long key1Bit;
    public static long key2Bit;
    public static long key3Bit;
    public static long key4Bit;
    public static long key5Bit;
    public static long key6Bit;
    public static long key7Bit;
    public static long key8Bit;
    public static long key9Bit;
    public static long keyStarBit;
    public static long keyPoundBit;
    public static long upBit;
    public static long downBit;
    public static long leftBit;
    public static long rightBit;
    public static long fireBit;
    public static long customBit1;
    public static long customBit2;
    public static long customBit3;
    public static long upMask;
    public static long downMask;
    public static long leftMask;
    public static long rightMask;
    public static long fireMask;
    public static long customMask;
    public static long leftSoftBit;
    public static long rightSoftBit;
    /**
     * Room for 64 bindings, one per bit of a long.
     */
    private KeyBinding[] bindings = new KeyBinding[64];
    private int bindingCount = 0;

    KeyBitRegistry() {
    }

    long addKeyBit(int keyCode) {
        return this.addBinding(keyCode, false);
    }

    long addGameActionBit(int gameAction) {
        return this.addBinding(gameAction, true);
    }

    private long addBinding(int keyCode, boolean useGameAction) {
        // The mask is the next unused bit: the third binding gets 1L << 2, which is 4. Counting is
        // per instance, so two registries hand out the same bits.
        long mask = 1L << this.bindingCount;
        KeyBinding binding = new KeyBinding();
        binding.keyCode = keyCode;
        binding.mask = mask;
        binding.useGameAction = useGameAction;
        this.bindings[this.bindingCount] = binding;
        ++this.bindingCount;
        return mask;
    }

    int getBindingCount() {
        return this.bindingCount;
    }

    KeyBinding getBinding(int index) {
        return this.bindings[index];
    }

    /**
     * Needs an exact match, so a mask of two or more bits finds nothing; returns the first match,
     * or null.
     */
    KeyBinding findBinding(long mask) {
        KeyBinding found = null;

        for(int i = 0; i < this.bindingCount; ++i) {
            KeyBinding binding = this.getBinding(i);
            if (binding.mask == mask) {
                found = binding;
                break;
            }
        }

        return found;
    }

    protected void initKeys() {
        // Game-action bindings are matched against Canvas.getGameAction of the incoming key rather
        // than its raw code.
        upBit = this.addGameActionBit(Canvas.UP);
        downBit = this.addGameActionBit(Canvas.DOWN);
        leftBit = this.addGameActionBit(Canvas.LEFT);
        rightBit = this.addGameActionBit(Canvas.RIGHT);
        fireBit = this.addGameActionBit(Canvas.FIRE);
    }

    protected void initCombinedMasks() {
        // Example: upMask is satisfied by either the 2 key or the up game action.
        upMask = key2Bit | upBit;
        downMask = key8Bit | downBit;
        leftMask = key4Bit | leftBit;
        rightMask = key6Bit | rightBit;
        fireMask = key5Bit | fireBit | customBit1;
        customMask = customBit2 | customBit3;
    }

    public static KeyBitRegistry createKeyMap(int customKey1, int customKey2, int customKey3) {
        return new GameKeyMap(customKey1, customKey2, customKey3);
    }

    public static KeyBitRegistry createSoftKeyMap() {
        return new KeyBindingsSoft();
    }
}
