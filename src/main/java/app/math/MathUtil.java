package app.math;

/**
 * Integer maths for the engine: the helpers CLDC lacks, and the floor-based cell arithmetic of
 * the scrolling map buffer.
 */
public final class MathUtil {

    private MathUtil() {
    }

    public static int abs(int value) {
        // Integer.MIN_VALUE stays negative, since its negation overflows.
        return value < 0 ? -value : value;
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    /** The integer square root, rounded down; 0 for negative values. */
    public static long sqrt(long value) {
        if (value <= 0) {
            return 0;
        }
        // The double estimate can be off by one for large values, so the two loops correct it
        // either way.
        long root = (long)Math.sqrt(value);
        while (root * root > value) {
            root--;
        }
        while ((root + 1) * (root + 1) <= value) {
            root++;
        }
        return root;
    }

    /** The position, 0..63, of the lowest set bit of a one-bit mask. */
    public static int bitIndex(long bit) {
        int index = 0;
        // Stops at 63, so a mask of 0 also gives 63.
        while (index < 63 && (bit & (1L << index)) == 0) {
            index++;
        }
        return index;
    }

    /** The cell that holds pixel pos, rounding down for negative positions too. */
    public static int cellIndex(int pos, int cellSize) {
        // Java division cuts toward zero: pos -1 with cellSize 16 gives 0 here, corrected to -1
        // below.
        int index = pos / cellSize;
        if (pos % cellSize != 0 && pos < 0) {
            index--;
        }
        return index;
    }

    /** The offset of pixel pos inside its cell, 0..cellSize-1. */
    public static int cellPhase(int pos, int cellSize) {
        // pos -1 with cellSize 16 lies in cell -1, so its phase is 15.
        return pos - cellIndex(pos, cellSize) * cellSize;
    }
}
