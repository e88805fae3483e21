package app.text;

import app.geometry.Rect;

/**
 * Scroll position of a TextBlock in a viewport. The offset is added to the y the text is drawn
 * at: 0 shows the top of the text, negative values move it up. Modes: 1 scrollable, 2 rolling,
 * 3 moved by hand, 5 static (the text fits; scroll does nothing).
 */
public class TextState {
    private Rect viewport = new Rect();
    private Rect content = new Rect();
    private byte mode;
    private int offset;
    private boolean moved;

    public TextState() {
    }

    public void setBlock(TextBlock block) {
        // Width comes from the widest line. The text goes back to its top.
        content.setBounds(0, 0, block.getSize().width, block.getHeight());
        offset = 0;
        moved = false;
    }

    public void setRect(Rect viewport) {
        // The caller's Rect is kept, not copied, so later changes to it take effect here.
        this.viewport = viewport;
    }

    public void setMode(byte mode) {
        this.mode = mode;
        moved = false;
    }

    /**
     * True until the text is scrolled after its block or mode was set.
     */
    public boolean isIdle() {
        return !moved;
    }

    /**
     * Moves the text by delta pixels. With clamp it stays between its top at the viewport top and
     * its bottom at the viewport bottom; without, text that has left the viewport at one edge comes
     * back in at the other.
     */
    public void scroll(int delta, boolean clamp) {
        // A zero delta neither moves the text nor clears isIdle.
        if (mode == 5 || delta == 0) {
            return;
        }
        offset += delta;
        if (clamp) {
            // Viewport 100 and content 160 give min -60. When the content is shorter than the
            // viewport, min is positive and the next test holds the offset at 0.
            int min = viewport.height - content.height;
            if (offset < min) {
                offset = min;
            }
            if (offset > 0) {
                offset = 0;
            }
        } else if (offset < -content.height) {
            offset = viewport.height;
        } else if (offset > viewport.height) {
            offset = -content.height;
        }
        moved = true;
    }

    public boolean canScrollBack() {
        return offset < 0;
    }

    public boolean canScrollForward() {
        // True while the bottom of the text is below the bottom of the viewport.
        return offset + content.height > viewport.height;
    }

    public Rect getViewport() {
        return viewport;
    }

    public Rect getContent() {
        return content;
    }

    public int getOffset() {
        return offset;
    }
}
