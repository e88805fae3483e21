/*
 * Static drawing helpers over a Graphics: styled text, filled rectangles, whole-screen fills,
 * full-width lines and a clip stack. Text drawing reads a shared colour and mode set through
 * setTextStyle. setFont keeps the current font's character width and height in public fields. The
 * static initializer loads the three system fonts and makes medium current. pushClip and popClip
 * share one stack across all callers, so pushes and pops must pair up in order.
 */
package app.graphics;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import app.geometry.Rect;
import app.image.ImageSet;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
    /**
     * Read by drawText and set only through setTextStyle.
     */
    private static int drawColor;
    private static int shadowColor;
    private static int drawMode;
    public static Font smallFont;
    public static Font mediumFont;
    public static Font largeFont;
    private static Font currentFont;
    public static int fontCharWidth;
    public static int fontHeight;
    private static Vector clipStack;

    static {
        initFonts();
        clipStack = new Vector();
    }

    private GraphicsUtil() {
    }

    /**
     * Sets the colour, shadow or outline colour and mode that drawText uses.
     */
    public static void setTextStyle(int color, int shadow, int mode) {
        drawColor = color;
        shadowColor = shadow;
        drawMode = mode;
    }

    public static void drawText(Graphics g, String text, int x, int y, int anchor) {
        // Mode 0 draws plain text, 1 adds a shadow and 2 adds an outline; any other mode draws
        // nothing.
        switch(drawMode) {
            case 0:
                g.setColor(drawColor);
                g.drawString(text, x, y, anchor);
                return;
            case 1:
                drawShadowText(g, text, x, y, drawColor, shadowColor, anchor);
                return;
            case 2:
                drawOutlinedText(g, text, x, y, drawColor, shadowColor, anchor);
            default:
        }
    }

    public static void drawSprite(Graphics g, ImageSet imageSet, int x, int y, int anchor) {
        g.drawImage(imageSet.getImage(), x, y, anchor);
    }

    public static void drawImageRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    }

    public static void fillRect(Graphics g, int x, int y, int width, int height, int color) {
        fillRectDirect(g, x, y, width, height, color);
    }

    /**
     * Draws the rectangle as a four-corner polygon through Nokia DirectGraphics, passing the
     * colour as the polygon's ARGB value instead of through g.setColor, so the Graphics colour is
     * left unchanged. Example: (10, 20, 30, 5) gives corners (10,20), (40,20), (40,25) and
     * (10,25).
     */
    private static void fillRectDirect(Graphics g, int x, int y, int width, int height, int color) {
        int[] xs = new int[]{x, x + width, x + width, x};
        int[] ys = new int[]{y, y, y + height, y + height};
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        directGraphics.fillPolygon(xs, 0, ys, 0, 4, color);
    }

    public static void drawHorizontalSpan(Graphics g, int x1, int x2, int y, int color) {
        // Zero height, so all four corners lie on one row, running from x1 to x1 + (x2 - x1).
        fillRect(g, x1, y, x2 - x1, 0, color);
    }

    public static void drawVerticalSpan(Graphics g, int x, int y1, int y2, int color) {
        fillRect(g, x, y1, 0, y2 - y1, color);
    }

    public static void fillScreen(Graphics g, int color) {
        // Resets the clip to the whole screen first, and leaves both the clip and the colour
        // changed afterwards.
        g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        g.setColor(color);
        g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
    }

    public static void clearScreen(Graphics g) {
        fillScreen(g, 0);
    }

    public static void drawShadowText(Graphics g, String text, int x, int y, int color, int backColor, int anchor) {
        int oldColor = g.getColor();
        // The back copy goes one pixel down and right and is drawn first so the front text lands
        // on top; the caller's colour is restored at the end.
        g.setColor(backColor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
        g.setColor(oldColor);
    }

    public static void drawOutlinedText(Graphics g, String text, int x, int y, int color, int backColor, int anchor) {
        int oldColor = g.getColor();
        g.setColor(backColor);
        // Eight copies, one at each one-pixel neighbour, build the outline before the main text is
        // drawn in the centre.
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x + 1, y - 1, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y + 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
        g.setColor(oldColor);
    }

    public static void initFonts() {
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        // Makes medium current, so the width and height fields follow it.
        setFont(mediumFont);
    }

    public static void setFont(Font font) {
        currentFont = font;
        // fontCharWidth is the width of one fixed wide character, used as a per-character width.
        fontCharWidth = currentFont.charWidth('\u8def');
        // Stored alongside fontCharWidth so both always match the current font.
        fontHeight = currentFont.getHeight();
    }

    public static Font getFont() {
        return currentFont;
    }

    public static void setClipRect(Graphics g, Rect rect) {
        g.setClip(rect.x, rect.y, rect.width, rect.height);
    }

    public static void setClip(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    public static void pushClip(Graphics g) {
        // Saves the current clip as a new Rect that a later popClip restores.
        Rect clip = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        clipStack.addElement(clip);
    }

    public static void popClip(Graphics g) {
        int size = clipStack.size();
        // Popping an empty stack does nothing and leaves the clip as it is.
        if (size > 0) {
            Rect clip = (Rect) clipStack.elementAt(size - 1);
            g.setClip(clip.x, clip.y, clip.width, clip.height);
            clipStack.removeElementAt(size - 1);
        }

    }

    public static void drawFullWidthLine(Graphics g, int y) {
        // Ends at screenWidth - 1, the last pixel column: 0 to 239 on a 240-wide screen.
        g.drawLine(0, y, ScreenConfig.screenWidth - 1, y);
    }

    public static void drawFullHeightLine(Graphics g, int x) {
        g.drawLine(x, 0, x, ScreenConfig.screenHeight - 1);
    }
}
