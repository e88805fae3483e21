package app.image;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.geometry.Point;
import app.geometry.Rect;
import app.util.ResourceLoader;

/**
 * The sprite definition read from the .sprite resource beside a .png: frames cut from the image
 * and actions that play frames in sequence.
 *
 * Layout, big-endian as DataOutputStream writes it:
 * <pre>
 * short frameCount
 * frameCount times:
 *     short srcX, srcY, width, height   the frame's rectangle in the image
 *     short offX, offY                  top-left of that rectangle relative to the anchor point
 *     int   flags                       flag word of the frame
 *     byte  hitCount
 *     hitCount times:   short x, y, width, height   hit rectangle relative to the anchor
 *     byte  pointCount
 *     pointCount times: short x, y                  reference point relative to the anchor
 * short actionCount
 * actionCount times:
 *     boolean loops                     true loops, false plays once
 *     short stepCount
 *     stepCount times:  short frame     frame index shown at that step
 * </pre>
 */
public class Sprite {
    /**
     * Per frame: srcX, srcY, width, height, offX, offY, in the order the file gives them.
     */
    private short[][] frameData;
    private int[] flags;
    /**
     * Per frame, four shorts per hit rectangle: x, y, width, height.
     */
    private short[][] hitRects;
    /**
     * Per frame, two shorts per point: x, y.
     */
    private short[][] points;
    private boolean[] loops;
    /**
     * Per action, the frame index of each step in play order.
     */
    private short[][] steps;

    public Sprite(ResourceLoader res) {
        try {
            InputStream stream = res.openStream();
            DataInputStream in = new DataInputStream(stream);
            int count = in.readShort();
            frameData = new short[count][6];
            flags = new int[count];
            hitRects = new short[count][];
            points = new short[count][];
            for (int i = 0; i < count; i++) {
                for (int j = 0; j < 6; j++) {
                    frameData[i][j] = in.readShort();
                }
                flags[i] = in.readInt();
                // The counts are signed bytes, so a frame holds at most 127 rectangles and 127
                // points.
                hitRects[i] = readShorts(in, in.readByte() * 4);
                points[i] = readShorts(in, in.readByte() * 2);
            }
            count = in.readShort();
            loops = new boolean[count];
            steps = new short[count][];
            for (int i = 0; i < count; i++) {
                loops[i] = in.readBoolean();
                steps[i] = readShorts(in, in.readShort());
            }
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static short[] readShorts(DataInputStream in, int count) throws Exception {
        short[] values = new short[count];
        for (int i = 0; i < count; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    public int getLength(int action) {
        return steps[action].length;
    }

    public int getFrameAt(int action, int step) {
        return steps[action][step];
    }

    public boolean isLooping(int action) {
        return loops[action];
    }

    public int getFlags(int frame) {
        return flags[frame];
    }

    /** The frame's rectangle relative to the anchor, turned by the transform. */
    public Rect frameBounds(int frame, int transform) {
        short[] f = frameData[frame];
        Rect rect = new Rect(f[4], f[5], f[2], f[3]);
        rect.orient(transform);
        return rect;
    }

    /** The i-th hit rectangle of the frame relative to the anchor, or null. */
    public Rect getHitRect(int frame, int i, int transform) {
        short[] r = hitRects[frame];
        // Rectangle i starts at short i * 4; an index past the last rectangle or below 0 gives
        // null.
        if (i < 0 || i * 4 >= r.length) {
            return null;
        }
        Rect rect = new Rect(r[i * 4], r[i * 4 + 1], r[i * 4 + 2], r[i * 4 + 3]);
        rect.orient(transform);
        return rect;
    }

    /** The i-th reference point of the frame relative to the anchor, or null. */
    public Point getPoint(int frame, int i, int transform) {
        short[] p = points[frame];
        // Point i starts at short i * 2; an index past the last point or below 0 gives null.
        if (i < 0 || i * 2 >= p.length) {
            return null;
        }
        Point point = new Point(p[i * 2], p[i * 2 + 1]);
        point.orient(transform);
        return point;
    }

    /** Draws the frame's rectangle of the image with its anchor at (x, y). */
    public void drawFrame(Graphics g, Image image, int frame, int transform, int x, int y) {
        short[] f = frameData[frame];
        Rect rect = frameBounds(frame, transform);
        // The source rectangle is the untransformed frame, while the corner comes from the turned
        // bounds, so the anchor stays at (x, y) under any transform.
        g.drawRegion(image, f[0], f[1], f[2], f[3], transform, x + rect.x, y + rect.y,
                Graphics.TOP | Graphics.LEFT);
    }
}
