package app.animation;

/**
 * Packs translucent colours for GraphicsUtil.fillRect.
 */
public final class Palette {

    private Palette() {
    }

    /** The alpha byte of a 0..100 opacity percentage. */
    public static int shadeOf(int percent) {
        // Rounds down: 50 percent gives 127, and 100 gives 255.
        return percent * 255 / 100;
    }

    /** The ARGB colour of an rgb colour with the given alpha. */
    public static int blend(int alpha, int rgb) {
        // Bits above the low 24 of rgb are dropped so they cannot spoil the alpha byte.
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }
}
