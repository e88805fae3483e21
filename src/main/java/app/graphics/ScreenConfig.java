/*
 * Holds the screen dimensions and feature flags as static state, set through setScreenSize and
 * initLayout. setScreenSize derives the half sizes and looks the size up in a table of known
 * resolutions.
 */
package app.graphics;

public class ScreenConfig {
    public static boolean useDoubleBuffer = true;
    public static boolean useSoftKeys = true;
    public static boolean useTouch = true;
    public static boolean useFullScreen = true;
    public static boolean useDebug = false;
    public static boolean swapKeyAxes = false;
    public static boolean useNumericKeys = false;
    public static int screenWidth;
    public static int screenHeight;
    public static int halfWidth;
    public static int halfHeight;
    private static final short[][] resolutionTable = {
        {128, 128}, {128, 149}, {128, 160}, {176, 204},
        {176, 205}, {176, 206}, {176, 208}, {208, 208},
        {176, 220}, {240, 304}, {240, 320}, {320, 240}, {360, 360}
    };
    public static byte resolutionIndex; // 0 = not in resolutionTable, else matching index + 1
    public static int layoutIndex;

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        // A shift by one halves the value: 240 x 320 gives 120 and 160.
        halfWidth = screenWidth >> 1;
        halfHeight = screenHeight >> 1;
        resolutionIndex = 0;

        // Example: 240 x 320 matches entry 10, so resolutionIndex becomes 11; a size not in the
        // table keeps 0.
        for(int i = 0; i < resolutionTable.length; ++i) {
            if (width == resolutionTable[i][0] && height == resolutionTable[i][1]) {
                resolutionIndex = (byte)(i + 1);
                break;
            }
        }

    }

    static void initLayout() {
        // A fixed value; setScreenSize does not change it.
        layoutIndex = 7;
    }
}
