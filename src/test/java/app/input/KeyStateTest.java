/*
 * Checks KeyState's per-frame edges. A key pressed between frames shows as pressed for one frame,
 * then as held until it is released, then as released for one frame. A second test drives the
 * pointer variant by touch positions. Both tests need an emulated device for their Canvas, which
 * host starts once.
 */
package app.input;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

public class KeyStateTest {

    @BeforeClass
    public static void host() {
        // A headless 240 by 320 device is started only when no device exists yet, so running after
        // other tests that made one does not start a second.
        if (org.microemu.device.DeviceFactory.getDevice() == null) {
            org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320"});
        }
    }

    @Test
    public void pressHoldAndReleaseEdgesAcrossFrames() {
        Canvas canvas = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        KeyState keys = KeyState.createKeyState(canvas, KeyBitRegistry.createKeyMap(-6, -7, 0));
        keys.pressKey('5');
        keys.advanceFrame();
        // The '5' key sets both its own bit and the fire mask.
        assertTrue(keys.isPressed(KeyBitRegistry.key5Bit));
        assertTrue(keys.isPressed(KeyBitRegistry.fireMask));
        assertTrue(keys.anyPressed());

        keys.advanceFrame();
        // Pressed lasts a single frame; after that the key is still held and active.
        assertFalse(keys.isPressed(KeyBitRegistry.key5Bit));
        assertTrue(keys.isHeld(KeyBitRegistry.key5Bit));
        assertTrue(keys.isActive(KeyBitRegistry.key5Bit));

        keys.releaseKey('5');
        keys.advanceFrame();
        assertTrue(keys.wasReleased(KeyBitRegistry.key5Bit));
        assertFalse(keys.isHeld(KeyBitRegistry.key5Bit));

        // Released also lasts one frame, after which the key is inactive.
        keys.advanceFrame();
        assertFalse(keys.wasReleased(KeyBitRegistry.key5Bit));
        assertFalse(keys.isActive(KeyBitRegistry.key5Bit));
    }

    @Test
    public void touchHoldKeepsTheKeyHeldAndTouchReleaseLetsItGo() {
        KeyboardCanvas touch = KeyState.createPointerKeyState(new Canvas() {
            protected void paint(Graphics g) {
            }
        }, KeyBitRegistry.createSoftKeyMap());
        touch.pressAt(10, 20, 0);
        touch.advanceFrame();
        touch.holdAt(12, 20, 0);
        touch.advanceFrame();
        // Moving while held keeps key 1 down; key 2 is down only after the release.
        assertTrue(touch.isKeyDown(1));
        assertFalse(touch.isKeyDown(2));

        touch.releaseAt(14, 20, 0);
        touch.advanceFrame();
        assertTrue(touch.isKeyDown(2));
        assertFalse(touch.isKeyDown(1));
    }
}
