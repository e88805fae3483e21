/*
 * Tracks which bound keys are pressed, held and released as bit sets, using a key map to turn key
 * codes into bits. Key events add to the current sets at any time. advanceFrame, called once per
 * frame, copies them into the previous sets and clears the pressed and released ones. The queries
 * read only the previous sets, so game code sees a stable snapshot for the whole frame. Press
 * times are kept per bit so a fresh press can be tested as a double tap.
 */
package app.input;

import javax.microedition.lcdui.Canvas;

import app.math.MathUtil;

public class KeyState {
    private long prevPressed;
    private long prevReleased;
    private long prevHeld;
    protected long pressed;
    protected long released;
    protected long held;
    /**
     * Largest gap in milliseconds between two presses of one key that still counts as a double
     * tap.
     */
    private int doubleTapWindowMs = 200;
    /**
     * Row 0 holds each binding's previous press time and row 1 its latest, indexed by bit position
     * and sized from the binding count when the state is built.
     */
    private long[][] tapTimes;
    protected Canvas canvas;
    protected KeyBitRegistry keyMap;

    KeyState(Canvas canvas, KeyBitRegistry keyMap) {
        this.canvas = canvas;
        this.keyMap = keyMap;
        this.tapTimes = new long[2][keyMap.getBindingCount()];
    }

    public void advanceFrame() {
        this.prevPressed = this.pressed;
        // held is not cleared, since a key stays down until its release event.
        this.prevHeld = this.held;
        this.prevReleased = this.released;
        this.pressed = 0L;
        this.released = 0L;
    }

    public void pressKey(int keyCode) {
        long oldHeld = this.held;
        int count = this.keyMap.getBindingCount();

        for(int i = 0; i < count; ++i) {
            KeyBinding binding = this.keyMap.getBinding(i);
            int code = keyCode;
            // A game-action binding compares the key's game action, not its raw code; only the
            // first matching binding is changed.
            if (binding.useGameAction) {
                code = this.canvas.getGameAction(keyCode);
            }

            if (binding.keyCode == code) {
                this.held |= binding.mask;
                break;
            }
        }

        // Keeps only bits that went from clear to set. Example: old held 0b0100 and a press sets
        // 0b0001, so held becomes 0b0101, the XOR gives 0b0001 and masking out old leaves 0b0001;
        // pressing a key already held yields 0 and records no tap time.
        long newlyPressed = (this.held ^ oldHeld) & ~oldHeld;
        this.pressed |= newlyPressed;
        if (newlyPressed != 0L) {
            this.recordTapTime(newlyPressed);
        }

    }

    public void releaseKey(int keyCode) {
        long oldHeld = this.held;
        int count = this.keyMap.getBindingCount();

        for(int i = 0; i < count; ++i) {
            KeyBinding binding = this.keyMap.getBinding(i);
            int code = keyCode;
            if (binding.useGameAction) {
                code = this.canvas.getGameAction(keyCode);
            }

            if (binding.keyCode == code) {
                this.held &= ~binding.mask;
                break;
            }
        }

        // The same XOR test keeps the bits that were set before and are clear now.
        this.released |= (this.held ^ oldHeld) & oldHeld;
    }

    /**
     * Marks a key held without a pressed bit or tap time, so isPressed and the double-tap test do
     * not see it.
     */
    public void setKeyHeld(int keyCode) {
        int count = this.keyMap.getBindingCount();

        for(int i = 0; i < count; ++i) {
            KeyBinding binding = this.keyMap.getBinding(i);
            int code = keyCode;
            if (binding.useGameAction) {
                code = this.canvas.getGameAction(keyCode);
            }

            if (binding.keyCode == code) {
                this.held |= binding.mask;
                break;
            }
        }

    }

    public boolean isPressed(long mask) {
        return (this.prevPressed & mask) != 0L;
    }

    public boolean wasReleased(long mask) {
        return (this.prevReleased & mask) != 0L;
    }

    public boolean isHeld(long mask) {
        return (this.prevHeld & mask) != 0L;
    }

    public void reset() {
        this.pressed = 0L;
        this.held = 0L;
        this.released = 0L;
        this.prevPressed = 0L;
        this.prevHeld = 0L;
        this.prevReleased = 0L;
    }

    /**
     * Clears the bits from both the current and the previous sets, so queries stop seeing them
     * during this frame too.
     */
    public void clearBits(long mask) {
        this.pressed &= ~mask;
        this.held &= ~mask;
        this.released &= ~mask;
        this.prevPressed &= ~mask;
        this.prevHeld &= ~mask;
        this.prevReleased &= ~mask;
    }

    public boolean anyPressed() {
        return this.prevPressed != 0L;
    }

    public boolean isActive(long mask) {
        return this.isPressed(mask) || this.isHeld(mask);
    }

    public boolean wasDoubleTapped(long mask) {
        // Only a press seen last frame can be a double tap; each bit of the mask below the binding
        // count is then checked on its own.
        if (this.isPressed(mask)) {
            int bitCount = this.tapTimes[0].length;

            for(int i = 0; i < bitCount; ++i) {
                long bit = 1L << i;
                if ((mask & bit) != 0L && this.isWithinDoubleTap(bit)) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isWithinDoubleTap(long bit) {
        if (this.isPressed(bit)) {
            int index = MathUtil.bitIndex(bit);
            long previousTap = this.tapTimes[0][index];
            // Example: taps at 1000 and 1150 ms differ by 150, within 200, so this is true; before
            // a second tap, row 0 still holds 0, so the gap is the whole current time and the test
            // is false.
            if (this.tapTimes[1][index] - previousTap <= this.doubleTapWindowMs) {
                return true;
            }
        }

        return false;
    }

    private void recordTapTime(long bit) {
        int index = MathUtil.bitIndex(bit);
        // Shifts the latest time back to row 0 before storing the current time as the latest.
        this.tapTimes[0][index] = this.tapTimes[1][index];
        this.tapTimes[1][index] = System.currentTimeMillis();
    }

    public static KeyState createKeyState(Canvas canvas, KeyBitRegistry keyMap) {
        return new KeyState(canvas, keyMap);
    }

    public static KeyboardCanvas createPointerKeyState(Canvas canvas, KeyBitRegistry keyMap) {
        return new KeyboardCanvas(canvas, keyMap);
    }
}
