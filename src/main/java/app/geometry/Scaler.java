/*
 * Converts between raw and display values using a fixed-point factor scaled by 10000; calibrate
 * must run first, because toRaw divides by factor, which starts at zero.
 */
package app.geometry;

public class Scaler {

    private int scale = 10000, factor;

    public void calibrate(int ref, int diff) {
        factor = ref * scale / diff;
    }

    public int toRaw(int devValue) {
        return devValue * scale / factor;
    }

    public int toDisplay(int rawValue) {
        return rawValue * factor / scale;
    }
}
