/*
 * Draws a bordered panel from an eight-frame Animation. Frames 0-3 are the top-left, top-right,
 * bottom-right and bottom-left corners, and frames 4-7 are the top, right, bottom and left edges.
 * Layout takes the border extents from the corner frames, insets the content rectangle by them and
 * by the margin and padding values, and precomputes tile offsets so the edges repeat to fill any
 * size. Drawing puts down the panel first, then the tiled edges under clips, then the corners on
 * top.
 */
package game.board;

import app.sprite.Animation;
import app.geometry.Rect;
import app.graphics.GraphicsUtil;
import app.graphics.ScreenConfig;
import game.widget.UiRenderer;
import javax.microedition.lcdui.Graphics;

public class NinePatch {
    private int paddingX;
    private int paddingY;
    private int marginX;
    private int marginY;
    public Animation frames;
    private Rect contentRect;
    private Rect innerOffsetRect;
    private Rect outerOffsetRect;
    private int leftExtent;
    private int rightExtent;
    private int topExtent;
    private int bottomExtent;
    private int[] columnOffsets;
    private int[] rowOffsets;

    private NinePatch() {
    }

    /**
     * The constructor is private, so in the shown code instances come only from here, already laid
     * out with offsets and tables.
     */
    public static NinePatch create(Animation frames, int width, int height, int paddingX, int paddingY, int marginX, int marginY) {
        NinePatch patch = new NinePatch();
        patch.frames = frames;
        patch.paddingX = paddingX;
        patch.paddingY = paddingY;
        patch.marginX = marginX;
        patch.marginY = marginY;
        patch.contentRect = new Rect(0, 0, width, height);
        patch.layout();
        return patch;
    }

    /**
     * The offsets are relative to contentRect, so these rectangles follow setPosition without a
     * new layout; each call allocates a new Rect.
     */
    public Rect getOuterRect() {
        return new Rect(contentRect.x + innerOffsetRect.x, contentRect.y + innerOffsetRect.y, innerOffsetRect.width, innerOffsetRect.height);
    }

    /**
     * A size change reruns layout, since the extents, offset rectangles and tile tables all depend
     * on width and height.
     */
    public void setSize(int width, int height) {
        contentRect.width = width;
        contentRect.height = height;
        layout();
    }

    public Rect getInnerRect() {
        return new Rect(contentRect.x + outerOffsetRect.x, contentRect.y + outerOffsetRect.y, outerOffsetRect.width, outerOffsetRect.height);
    }

    public int getWidth() {
        return contentRect.width;
    }

    public int getHeight() {
        return contentRect.height;
    }

    private void layout() {
        computeExtents();
        innerOffsetRect = new Rect();
        innerOffsetRect.x = leftExtent;
        innerOffsetRect.y = topExtent;
        // Content 100 x 60 with extents left 6, right 8, top 5 and bottom 7 gives an offset rect
        // at (6, 5) sized 86 x 48.
        innerOffsetRect.width = contentRect.width - leftExtent - rightExtent;
        innerOffsetRect.height = contentRect.height - topExtent - bottomExtent;
        outerOffsetRect = new Rect();
        // The second rectangle is a further inset of the first, built from the margin and padding
        // fields exactly as written here.
        outerOffsetRect.x = leftExtent + marginX;
        outerOffsetRect.y = topExtent + paddingX;
        outerOffsetRect.width = innerOffsetRect.width - marginX - marginY;
        outerOffsetRect.height = innerOffsetRect.height - paddingX - paddingY;
        buildOffsetTables();
    }

    // Frames 0..3 are the corners; their bounds give how far the border reaches out.
    private void computeExtents() {
        Rect first = frames.getFrameBounds(0);
        int firstX = first.x;
        int firstY = first.y;
        Rect second = frames.getFrameBounds(1);
        int secondRight = second.x + second.width;
        int secondY = second.y;
        Rect third = frames.getFrameBounds(2);
        int thirdRight = third.x + third.width;
        int thirdBottom = third.y + third.height;
        Rect fourth = frames.getFrameBounds(3);
        int fourthX = fourth.x;
        int fourthBottom = fourth.y + fourth.height;
        // Left corners drawn at the inner left edge reach left by their negative x: x values -6
        // and -4 give a left extent of 6.
        leftExtent = -Math.min(firstX, fourthX);
        rightExtent = Math.max(secondRight, thirdRight);
        topExtent = -Math.min(firstY, secondY);
        bottomExtent = Math.max(fourthBottom, thirdBottom);
    }

    private void buildOffsetTables() {
        int step = frames.getFrameBounds(7).height;
        // One extra tile makes the tiles run past the edge: height 48 with step 10 gives 5 tiles
        // at 0..40 covering 50, and the clip in drawFrame trims the overhang.
        int columnCount = innerOffsetRect.height / step + 1;
        columnOffsets = new int[columnCount];
        for (int i = 0; i < columnCount; i++) {
            columnOffsets[i] = step * i;
        }

        // Top and bottom tiles step by the width of frame 6.
        int stepX = frames.getFrameBounds(6).width;
        int rowCount = innerOffsetRect.width / stepX + 1;
        rowOffsets = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            rowOffsets[i] = stepX * i;
        }
    }

    public void setPosition(int x, int y) {
        contentRect.x = x;
        contentRect.y = y;
    }

    public int getY() {
        return contentRect.y;
    }

    public void draw(Graphics g, int x, int y) {
        // The passed x and y only go to the panel; the frame is drawn at contentRect's position as
        // set by setPosition.
        UiRenderer.drawPanelAt(g, getOuterRect(), x, y, true);
        drawFrame(g);
    }

    private void drawFrame(Graphics g) {
        int x = contentRect.x;
        int y = contentRect.y;
        int innerX = x + innerOffsetRect.x;
        int innerY = y + innerOffsetRect.y;

        GraphicsUtil.pushClip(g);
        // A full-width band limited to the inner height stops the side tiles from running past the
        // corners vertically.
        g.setClip(0, innerY, ScreenConfig.screenWidth, innerOffsetRect.height);
        for (int i = 0; i < columnOffsets.length; i++) {
            frames.drawFrame(g, 7, 0, innerX, innerY + columnOffsets[i]);
            frames.drawFrame(g, 5, 0, innerX + innerOffsetRect.width, innerY + columnOffsets[i]);
        }
        // A full-height band limited to the inner width trims the top and bottom tiles the same
        // way.
        g.setClip(innerX, 0, innerOffsetRect.width, ScreenConfig.screenHeight);
        for (int i = 0; i < rowOffsets.length; i++) {
            frames.drawFrame(g, 4, 0, innerX + rowOffsets[i], innerY);
            frames.drawFrame(g, 6, 0, innerX + rowOffsets[i], innerY + innerOffsetRect.height);
        }
        GraphicsUtil.popClip(g);

        // The corners are drawn after the clip is restored, so they are not clipped and land over
        // the ends of the edge tiles.
        frames.drawFrame(g, 0, 0, innerX, innerY);
        frames.drawFrame(g, 1, 0, innerX + innerOffsetRect.width, innerY);
        frames.drawFrame(g, 2, 0, innerX + innerOffsetRect.width, innerY + innerOffsetRect.height);
        frames.drawFrame(g, 3, 0, innerX, innerY + innerOffsetRect.height);
    }
}
