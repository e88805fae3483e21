/*
 * Builds a sprite resource in memory and loads it through ResourceLoader's private constructor. It
 * pairs the resource with an 8x4 two-colour image and checks Animation's drawing positions, frame
 * bounds, flags, hit rectangles and action playback. The bytes written by load and writeFrame must
 * match the order Sprite reads them in, field for field. A headless emulator device must exist
 * before any Image is created, so device() starts one unless an earlier class already has.
 */
package app.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Constructor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import app.geometry.Rect;
import app.image.ImageSet;
import app.image.Sprite;
import app.util.ResourceLoader;

public class AnimationTest {
    /**
     * Compared against pixels whose alpha is masked off by rgb.
     */
    private static final int RED = 0xFF0000;
    private static final int BLUE = 0x0000FF;

    @BeforeClass
    public static void device() {
        if (org.microemu.device.DeviceFactory.getDevice() == null) {
            org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320"});
        }
    }

    /**
     * An 8x4 image, red on the left half and blue on the right. Frame 0 is the red half anchored
     * at its top-left; frame 1 is the blue half anchored at its centre, with one hit rectangle.
     * Action 0 plays frames 0, 1 once; action 1 loops frames 1, 0.
     */
    private static Animation load() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Frame count, then two frames: frame 0 with a zero offset and flags 5, and frame 1 from
        // source x 4 with offset (-2, -2), flags 1 and one hit rectangle.
        out.writeShort(2);
        writeFrame(out, 0, 0, 0, 5, false);
        writeFrame(out, 4, -2, -2, 1, true);
        // Action count, then each action as a loop flag, a frame count and the frame indices.
        out.writeShort(2);
        out.writeBoolean(false);
        out.writeShort(2);
        out.writeShort(0);
        out.writeShort(1);
        out.writeBoolean(true);
        out.writeShort(2);
        out.writeShort(1);
        out.writeShort(0);
        // The constructor taking the bytes and a byte is not public, so reflection opens it. The
        // byte 2 is passed as it stands.
        Constructor c = ResourceLoader.class.getDeclaredConstructor(new Class[] { byte[].class, byte.class });
        c.setAccessible(true);
        ResourceLoader res = (ResourceLoader) c.newInstance(new Object[] { bytes.toByteArray(), new Byte((byte) 2) });

        int[] pixels = new int[32];
        for (int i = 0; i < 32; i++) {
            // Columns 0 to 3 of each 8-pixel row are red and columns 4 to 7 blue, all fully
            // opaque.
            pixels[i] = i % 8 < 4 ? 0xFF000000 | RED : 0xFF000000 | BLUE;
        }
        Image image = Image.createRGBImage(pixels, 8, 4, false);
        return new Animation(new ImageSet(new Image[] { image }, false), new Sprite(res));
    }

    private static void writeFrame(DataOutputStream out, int srcX, int offX, int offY, int flags, boolean hit)
            throws Exception {
        // Source rectangle (srcX, 0, 4, 4), then the draw offset and the int flags.
        out.writeShort(srcX);
        out.writeShort(0);
        out.writeShort(4);
        out.writeShort(4);
        out.writeShort(offX);
        out.writeShort(offY);
        out.writeInt(flags);
        // Hit rectangle count, then each rectangle as x, y, width and height relative to the
        // frame's anchor. A final zero byte closes every frame.
        out.writeByte(hit ? 1 : 0);
        if (hit) {
            out.writeShort(-1);
            out.writeShort(-1);
            out.writeShort(2);
            out.writeShort(2);
        }
        out.writeByte(0);
    }

    private static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so the result compares with the 24-bit colour constants.
        return pixel[0] & 0xFFFFFF;
    }

    @Test
    public void spriteResourceIsReadAndItsFramesDrawnWhereTheyLie() throws Exception {
        Animation anim = load();
        Image target = Image.createImage(30, 30);
        Graphics g = target.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 30, 30);

        anim.setFrame(0);
        // Frame 0 has no offset, so drawing it at (5, 5) fills pixels 5 to 8. Pixels (4, 4) and
        // (9, 9) stay white.
        anim.drawAt(g, 5, 5);
        assertEquals(RED, rgb(target, 5, 5));
        assertEquals(RED, rgb(target, 8, 8));
        assertEquals(0xFFFFFF, rgb(target, 9, 9));
        assertEquals(0xFFFFFF, rgb(target, 4, 4));

        // The offset of -2 puts frame 1's 4x4 blue square at 18 to 21 around the point (20, 20).
        anim.drawFrame(g, 1, 0, 20, 20);
        assertEquals(BLUE, rgb(target, 18, 18));
        assertEquals(BLUE, rgb(target, 21, 21));
        assertEquals(0xFFFFFF, rgb(target, 17, 17));
        assertEquals(0xFFFFFF, rgb(target, 22, 22));

        anim.setPosition(20, 20);
        // Bounds are the position plus the frame offset: (20 - 2, 20 - 2) with size 4x4.
        assertEquals(new Rect(18, 18, 4, 4), anim.getFrameBounds(1));
        assertEquals(5, anim.getFlags(0));
        // Before update the current frame is 0, which has no hit rectangle. After one update it is
        // frame 1, whose rectangle at -1 lands at 19 with size 2. There is no second rectangle, so
        // index 1 is null.
        assertNull(anim.getHitRect(0));
        anim.update();
        assertEquals(new Rect(19, 19, 2, 2), anim.getHitRect(0));
        assertNull(anim.getHitRect(1));
    }

    @Test
    public void playOnceActionEndsAndLoopingActionDoesNot() throws Exception {
        Animation anim = load();
        anim.setFrame(0);
        // Action 0 plays frames 0, 1 once. The first update reaches frame 1, the second marks the
        // action done, and later updates stay on frame 1.
        anim.update();
        assertEquals(1, anim.getCurrentFrame());
        assertFalse(anim.isDone());
        anim.update();
        assertTrue(anim.isDone());
        anim.update();
        assertEquals(1, anim.getCurrentFrame());

        // The looping action 1 runs frames 1, 0, so its five updates give 0, 1, 0, 1, 0 and it is
        // never done.
        anim.setFrame(1);
        assertFalse(anim.isDone());
        for (int i = 0; i < 5; i++) {
            anim.update();
            assertFalse(anim.isDone());
        }
        assertEquals(0, anim.getCurrentFrame());
    }
}
