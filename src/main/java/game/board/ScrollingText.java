/*
 * Shows wrapped text in a fixed box and, when it is taller than the box, scrolls it upward in
 * steps. State 1 waits out pauseTicks, and state 2 moves scrollSpeed pixels per tick until the
 * next line-aligned stop. Once the text has scrolled past its end it restarts from below the box.
 */
package game.board;

import app.geometry.Rect;
import app.graphics.GraphicsUtil;
import app.text.TextBlock;
import app.text.TextRenderer;
import game.widget.UiRenderer;
import javax.microedition.lcdui.Graphics;

public class ScrollingText {
    private byte state;
    private Rect bounds;
    private TextBlock text;
    private int scrollOffset;
    private short scrollSpeed = 3;
    private short pauseTicks = 20;
    private int[] lineOffsets;
    private int pauseCounter;
    private TextRenderer renderer;
    private int nextStop;

    public ScrollingText(int width, int height) {
        bounds = new Rect(0, 0, width, height);
        renderer = new TextRenderer();
        renderer.setColor(0xFFE59E);
    }

    public void setText(String s) {
        text = UiRenderer.font.layout(s, bounds.width);
        lineOffsets = new int[text.getLineCount()];
        int offset = 0;
        for (int i = 0; i < lineOffsets.length; i++) {
            lineOffsets[i] = offset;
            // Line starts add up the earlier heights and gaps: line heights of 12 with a gap of 2
            // give 0, 14, 28.
            offset = offset + text.getLineHeight(i) + UiRenderer.font.getLineGap();
        }
        scrollOffset = 0;
        renderer.setBlock(text);
        renderer.reset();
        // Each new text starts with a pause at offset 0.
        setState((byte) 1);
    }

    private void setState(byte state) {
        this.state = state;
        switch (this.state) {
            case 1:
                pauseCounter = pauseTicks;
                break;
            case 2:
                computeNextStop();
                break;
        }
    }

    public void tick() {
        if (text == null) {
            return;
        }
        // Text that fits never scrolls, and its state is left as it is.
        if (bounds.height >= text.getHeight()) {
            return;
        }
        switch (state) {
            case 1:
                // The counter has to drop below zero, so pauseTicks 20 gives a pause of 21 ticks.
                pauseCounter--;
                if (pauseCounter < 0) {
                    setState((byte) 2);
                }
                break;
            case 2:
                if (scrollOffset > text.getHeight()) {
                    // Restarts with the text just below the box so it scrolls back in, stopping at
                    // offset 0.
                    scrollOffset = -bounds.height;
                    nextStop = 0;
                }
                scrollOffset += scrollSpeed;
                if (scrollOffset >= nextStop) {
                    scrollOffset = nextStop;
                    setState((byte) 1);
                }
                break;
        }
    }

    // Picks the last line start still inside the visible area as the next pause point.
    private void computeNextStop() {
        // Once the rest of the text fits in view there is no stop, so scrolling carries on until
        // the restart in tick.
        if (scrollOffset + bounds.height > text.getHeight()) {
            nextStop = Integer.MAX_VALUE;
        } else {
            nextStop = 0;
            for (int i = 0; i < lineOffsets.length; i++) {
                // Keeps the last line start within offset + height: starts 0, 14, 28, 42 with
                // height 30 from offset 0 give a stop at 28.
                if (scrollOffset + bounds.height < lineOffsets[i]) {
                    break;
                }
                nextStop = lineOffsets[i];
            }
        }
    }

    public void paint(Graphics g, int x, int y, int flags) {
        if (renderer == null) {
            return;
        }
        bounds.x = x;
        bounds.y = y;
        GraphicsUtil.pushClip(g);
        GraphicsUtil.setClipRect(g, bounds);
        int x1 = x;
        // The anchor x follows the flags in this order: bit 4 keeps x, bit 1 uses the box center,
        // bit 8 uses its right side.
        if ((flags & 4) != 0) {
            x1 = x;
        } else if ((flags & 1) != 0) {
            x1 = bounds.getCenterX();
        } else if ((flags & 8) != 0) {
            x1 = x + bounds.width;
        }
        // A positive offset moves the text up; the negative offset after a restart places it below
        // the top of the box.
        int y1 = y - scrollOffset;
        renderer.draw(g, x1, y1, flags, null);
        GraphicsUtil.popClip(g);
    }
}
