/*
 * Provides shared text and panel drawing for the UI. A singleton shows one centred message box
 * through its own TextRenderer: init() must run first to build the font, then setText lays out the
 * text and paint draws the frame and label. The static createLayout methods build scrollable text
 * blocks. Each block is registered in two tables with its own TextState and TextRenderer, and the
 * scroll and draw methods look both up again by block. It also holds the shared string table and
 * small helpers for random rolls and see-through panels.
 */
package game.widget;

import app.animation.Palette;
import app.geometry.Rect;
import app.geometry.Size;
import app.graphics.GameCanvasBase;
import app.graphics.GraphicsUtil;
import app.graphics.ScreenConfig;
import app.input.KeyBitRegistry;
import app.text.StringTable;
import app.text.TextBlock;
import app.text.TextFormatter;
import app.text.TextPrep;
import app.text.TextRenderer;
import app.text.TextState;
import app.util.Utils;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class UiRenderer {
    private static UiRenderer instance;
    private TextRenderer painter;
    /**
     * Layout of the message box text; setText replaces it and drawLabel reads its size.
     */
    private static TextBlock textLayout;
    public TextRenderer renderer;
    public static StringTable stringTable = new StringTable();
    public static TextFormatter font;
    /**
     * Per-block scroll state and renderer, keyed by the TextBlock itself; entries are never
     * removed here.
     */
    private static Hashtable stateByLayout = new Hashtable();
    private static Hashtable rendererByLayout = new Hashtable();
    private byte tick;

    private UiRenderer() {
        painter = new TextRenderer();
    }

    public static UiRenderer getInstance() {
        if (instance == null) {
            instance = new UiRenderer();
        }
        return instance;
    }

    private static void putState(TextBlock block, TextState state) {
        stateByLayout.put(block, state);
    }

    public static TextState getState(TextBlock block) {
        return (TextState) stateByLayout.get(block);
    }

    private static void putRenderer(TextBlock block, TextRenderer renderer) {
        rendererByLayout.put(block, renderer);
    }

    public static TextRenderer getRenderer(TextBlock block) {
        return (TextRenderer) rendererByLayout.get(block);
    }

    public void init() {
        renderer = new TextRenderer();
        byte[] charMap = new byte[] {-1, -2};
        renderer.setCharMap(charMap);
        Font f = GraphicsUtil.getFont();
        // The formatter looks up text through stringTable, so strings registered later are also
        // seen by it.
        font = new TextFormatter(stringTable, f, 0, 2);
        textLayout = new TextBlock(font);
    }

    public static void registerStrings(int[] ids, String[] strings) {
        for (int i = 0, n = strings.length; i < n; i++) {
            registerString(ids[i], strings[i]);
        }
    }

    public static void registerString(int key, String value) {
        // The string is passed first and the numeric id second, matching what StringTable.put
        // takes.
        stringTable.put(value, key);
    }

    /**
     * Each string is followed by a newline, so the result always ends with one; an empty array
     * gives an empty string.
     */
    public static String joinLines(String[] strings) {
        int n = strings.length;
        StringBuffer sb = new StringBuffer(n);
        for (int i = 0; i < n; i++) {
            sb.append(new StringBuffer().append(strings[i]).append("\n").toString());
        }
        return sb.toString();
    }

    public static void setTextColor(TextRenderer r, int color) {
        r.setColor(color);
    }

    public static void setDefaultTextColor(TextRenderer r) {
        setTextColor(r, 16770462);
    }

    public static void drawPanel(Graphics g, int color, int alpha) {
        drawPanelRaw(g, 0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight, color, alpha, true);
    }

    public static void drawPanelAt(Graphics g, Rect rect, int color, int alpha, boolean filled) {
        drawPanelRaw(g, rect.x, rect.y, rect.width, rect.height, color, alpha, filled);
    }

    public static void drawPanelRaw(Graphics g, int x, int y, int w, int h, int color, int alpha, boolean filled) {
        // With soft keys the rectangle is filled with color blended by a shade from alpha.
        // Otherwise alpha is ignored and a solid or striped fill is used.
        if (ScreenConfig.useSoftKeys) {
            GraphicsUtil.fillRect(g, x, y, w, h, Palette.blend(Palette.shadeOf(alpha), color));
        } else {
            g.setColor(color);
            if (filled) {
                g.fillRect(x, y, w, h);
            } else {
                // every other line, for a see-through look
                int x0 = x;
                int x1 = (x0 + w) - 1;
                // Unfilled mode draws rows 0, 2, 4 and so on; for h = 5 it draws 3 lines.
                for (int row = 0; row < h; row += 2) {
                    g.drawLine(x0, y + row, x1, y + row);
                }
            }
        }
    }

    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
        int light = 14145461;
        int dark = 5658184;
        drawPanelRaw(g, x, y, w, h, 0, 60, true);
        int x0 = x;
        int x1 = (x + w) - 1;
        int y0 = y;
        int y1 = (y + h) - 1;
        int y0i = y0 + 2;
        int y1i = y1 - 2;
        g.setColor(light);
        g.drawLine(x0, y0, x1, y0);
        g.drawLine(x0, y1, x1, y1);
        g.setColor(dark);
        g.drawLine(x0, y0i, x1, y0i);
        g.drawLine(x0, y1i, x1, y1i);
    }

    private void drawLabel(Graphics g, int x, int y, int w, int h) {
        Size size = textLayout.getSize();
        // Anchor 17 is HCENTER|TOP, so x is the box centre and y is moved down so the text block
        // is centred vertically.
        int textX = x + (w / 2);
        int textY = y + ((h - size.height) / 2);
        painter.draw(g, textX, textY, 17, null);
    }

    public void paint(Graphics g) {
        Rect bounds = getBounds();
        drawFrame(g, bounds.x, bounds.y, bounds.width, bounds.height);
        drawLabel(g, bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public Rect getBounds() {
        // The box is a quarter of the screen tall and spans its full width.
        int y = computeY(ScreenConfig.screenHeight >> 2);
        return new Rect(0, y, ScreenConfig.screenWidth, ScreenConfig.screenHeight >> 2);
    }

    public void setText(String text) {
        setDefaultTextColor(painter);
        // Wraps the text 16 pixels narrower than the screen, then shows the new layout on the
        // painter.
        textLayout = font.layout(text, ScreenConfig.screenWidth - 16);
        painter.setBlock(textLayout);
        painter.tick();
    }

    public int computeY(int height) {
        // Centres a box of the given height in the space above the bottom 23 pixels. For a screen
        // 320 high and height 80 this gives (320 - 23 - 80) / 2 = 108.
        return (((ScreenConfig.screenHeight - 23) - 0) - height) / 2;
    }

    /**
     * Counts 0 to 9 and wraps, so isTicking is false on one call out of every ten.
     */
    public void tick() {
        tick++;
        if (tick >= 10) {
            tick = 0;
        }
    }

    public boolean isTicking() {
        boolean b = false;
        if (tick > 0) {
            b = true;
        }
        return b;
    }

    public static boolean rollChance(int percent) {
        return rollBelow(percent, 100);
    }

    /**
     * A value of n1 of 0 or less never succeeds; otherwise the roll succeeds when a random value
     * drawn with Utils.randomRange(0, n2) is below n1.
     */
    public static boolean rollBelow(int n1, int n2) {
        if (n1 <= 0) {
            return false;
        }
        return Utils.randomRange(0, n2) < n1;
    }

    private static TextBlock createText(String text, Rect r) {
        TextBlock block = new TextBlock(font);
        // Text is prepared and then wrapped to the width of the rectangle.
        String prepared = TextPrep.prepare(text);
        block = font.layout(prepared, r.width);
        return block;
    }

    private static void initRenderer(Rect r, TextBlock block) {
        TextRenderer r2 = new TextRenderer();
        r2.setColor(16770462);
        r2.setBlock(block);
        putRenderer(block, r2);
    }

    private static void initState(Rect r, TextBlock block, boolean mode) {
        TextState state = new TextState();
        state.setBlock(block);
        // The viewport keeps the rectangle's size but sits at 0,0; the drawing methods add the
        // screen offset later.
        Rect viewport = new Rect();
        viewport.copyFrom(r);
        viewport.x = 0;
        viewport.y = 0;
        state.setRect(viewport);
        putState(block, state);
        // A true flag forces mode 2; otherwise the text gets mode 5 when it fits the viewport and
        // mode 1 when it must scroll.
        if (mode) {
            state.setMode((byte) 2);
        } else if (viewport.height >= block.getHeight()) {
            // the text fits, nothing to scroll
            state.setMode((byte) 5);
        } else {
            state.setMode((byte) 1);
        }
    }

    public static TextBlock createMultiLine(String[] strings, Rect r, boolean mode) {
        return createLayout(joinLines(strings), r, mode);
    }

    /**
     * Builds a block and registers it; getState and getRenderer only work for blocks made through
     * here.
     */
    public static TextBlock createLayout(String text, Rect r, boolean mode) {
        TextBlock block = createText(text, r);
        initState(r, block, mode);
        initRenderer(r, block);
        return block;
    }

    public static TextBlock createMultiLineMode(String[] strings, Rect r, byte mode) {
        return createLayoutMode(joinLines(strings), r, mode);
    }

    /**
     * Overrides whatever mode initState chose with the one given, and ticks the renderer once.
     */
    public static TextBlock createLayoutMode(String text, Rect r, byte mode) {
        TextBlock block = createLayout(text, r, false);
        getState(block).setMode(mode);
        getRenderer(block).tick();
        return block;
    }

    private static void applyOffset(TextBlock block, int delta, boolean mod) {
        TextState state = getState(block);
        // A key scroll wakes an idle state into mode 3 before the offset is applied.
        if (!mod && state.isIdle()) {
            state.setMode((byte) 3);
        }
        state.scroll(delta, mod);
    }

    /**
     * Adds -2 to speed while down is held and +4 while up is held; for speed 3 with down held the
     * offset is 1.
     */
    public static void scrollByKeys(TextBlock block, int speed) {
        int step = -2;
        int direction = 4;
        if (GameCanvasBase.keyState.isHeld(KeyBitRegistry.downMask)) {
            speed += step;
        } else if (GameCanvasBase.keyState.isHeld(KeyBitRegistry.upMask)) {
            speed += direction;
        }
        applyOffset(block, speed, false);
    }

    public static void updateScroll(TextBlock block) {
        int step = 0;
        int down = -4;
        int up = 4;
        // Blocks that fit their viewport get a step of 0, so held keys do not move them.
        if (isScrollable(block)) {
            if (GameCanvasBase.keyState.isHeld(KeyBitRegistry.downMask)) {
                step = down;
            } else if (GameCanvasBase.keyState.isHeld(KeyBitRegistry.upMask)) {
                step = up;
            }
        }
        applyOffset(block, step, true);
    }

    public static boolean canScrollBack(TextBlock block) {
        return getState(block).canScrollBack();
    }

    public static boolean canScrollForward(TextBlock block) {
        return getState(block).canScrollForward();
    }

    /**
     * True when the content is taller than the viewport, so part of it is hidden.
     */
    public static boolean isScrollable(TextBlock block) {
        TextState state = getState(block);
        return state.getViewport().getHeight() < state.getContent().getHeight();
    }

    public static void drawLayout(Graphics g, TextBlock block, int x, int y) {
        TextState state = getState(block);
        Rect viewport = new Rect(state.getViewport());
        viewport.x += x;
        viewport.y += y;
        int centerX = viewport.getCenterX();
        // Text starts at the scroll offset plus y, and the clip keeps lines outside the viewport
        // from being drawn.
        int scrollY = state.getOffset() + y;
        int top = scrollY;
        GraphicsUtil.pushClip(g);
        GraphicsUtil.setClipRect(g, viewport);
        TextRenderer r = getRenderer(block);
        r.draw(g, centerX, top, 17, viewport);
        GraphicsUtil.popClip(g);
    }

    /**
     * Unlike drawLayout, this ticks the renderer each call and draws from the viewport's top
     * without the scroll offset.
     */
    public static void animateLayout(Graphics g, TextBlock block, int x, int y) {
        TextRenderer renderer = getRenderer(block);
        TextState state = getState(block);
        Rect viewport = new Rect(state.getViewport());
        viewport.x += x;
        viewport.y += y;
        int centerX = viewport.getCenterX();
        int top = viewport.y;
        GraphicsUtil.pushClip(g);
        GraphicsUtil.setClipRect(g, viewport);
        renderer.tick();
        renderer.draw(g, centerX, top, 17, viewport);
        GraphicsUtil.popClip(g);
    }
}
