/*
 * Builds Fixed results from raw 16.16 values. Add and multiply compute in long and keep the low 32
 * bits, and sin and cos read a table of whole degrees.
 */
package app.math;

/**
 * Arithmetic on Fixed values; angles are whole degrees, any sign.
 */
public final class FixedMath {
    private static final int[] SINES = new int[360];

    static {
        for (int i = 0; i < 360; i++) {
            SINES[i] = (int) (Math.sin(Math.toRadians(i)) * (1 << Fixed.SHIFT));
        }
    }

    private FixedMath() {
    }

    private static Fixed of(long raw) {
        Fixed result = new Fixed();
        result.raw = (int) raw;
        return result;
    }

    public static Fixed add(Fixed a, Fixed b) {
        return of((long) a.raw + b.raw);
    }

    public static Fixed multiply(Fixed a, Fixed b) {
        // The product has 32 fraction bits, so it is shifted back by 16: 1.5 × 2 gives 98304 ×
        // 131072 >> 16 = 196608, which is 3.0.
        return of(((long) a.raw * b.raw) >> Fixed.SHIFT);
    }

    public static Fixed sin(Fixed degrees) {
        int angle = degrees.value() % 360;
        // Java's % keeps the sign, so -30 stays -30 and is moved to 330.
        if (angle < 0) {
            angle += 360;
        }
        return of(SINES[angle]);
    }

    public static Fixed cos(Fixed degrees) {
        // Cosine reads the sine table 90 degrees ahead.
        int angle = (degrees.value() + 90) % 360;
        if (angle < 0) {
            angle += 360;
        }
        return of(SINES[angle]);
    }
}
