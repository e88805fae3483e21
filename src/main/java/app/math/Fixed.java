package app.math;

/**
 * A fixed-point number with 16 fraction bits.
 */
public class Fixed {
    static final int SHIFT = 16;
    int raw;

    public Fixed() {
    }

    public Fixed(int whole) {
        set(whole);
    }

    public void set(int whole) {
        // Only whole values in -32768..32767 fit; beyond that the high bits are lost.
        raw = whole << SHIFT;
    }

    /** The whole part, rounded down. */
    public int value() {
        // The arithmetic shift rounds toward minus infinity, so -1.5 gives -2.
        return raw >> SHIFT;
    }
}
