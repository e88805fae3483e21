/*
 * Exercises key edge tracking, pointer events and music through the static state of
 * GameCanvasBase, Input and SoundManager. One GameCanvas, made after the headless device starts,
 * receives the reflected pointer calls.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.graphics.GameCanvasBase;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

public class InputAndSoundTest {
    private static GameCanvas canvas;

    @BeforeClass
    public static void host() {
        if (org.microemu.device.DeviceFactory.getDevice() == null) {
            org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320"});
        }
        canvas = new GameCanvas();
    }

    /** A pointer event as the host hands it to the canvas, then the frame's roll-over. */
    private static void touch(String event, int x, int y) throws Exception {
        // The pointer handlers on GameCanvasBase are not public, so they are called by reflection.
        // advanceFrame follows each call so the event counts for the current frame.
        Method m = GameCanvasBase.class.getDeclaredMethod(event, new Class[] {int.class, int.class});
        m.setAccessible(true);
        m.invoke(canvas, new Object[] {Integer.valueOf(x), Integer.valueOf(y)});
        GameCanvasBase.pointerHandler.advanceFrame();
    }

    @Test
    public void arrowPressedInOneFrameIsPressedInTheNextThenHeld() {
        // Key code -1 reads as up. It is pressed only in the first frame after the press, and with
        // no release it then stays held.
        GameCanvasBase.keyState.pressKey(-1);
        GameCanvasBase.keyState.advanceFrame();
        assertTrue(Input.isUpPressed());
        assertFalse(Input.isDownPressed());

        GameCanvasBase.keyState.advanceFrame();
        assertFalse(Input.isUpPressed());
        assertTrue(GameCanvasBase.keyState.isHeld(app.input.KeyBitRegistry.upMask));
    }

    @Test
    public void aTouchOnTheScreenIsPressedHeldWhileDraggedAndReleasedWhenLifted() throws Exception {
        touch("pointerPressed", 100, 200);
        // Phase 0 is pressed, 1 held while dragged and 2 released. Only the current phase reads
        // true for the confirm region.
        assertTrue(Input.isTouchIn(Input.confirmKey, 0));
        touch("pointerDragged", 110, 205);
        assertTrue(Input.isTouchIn(Input.confirmKey, 1));
        assertFalse(Input.isTouchIn(Input.confirmKey, 2));
        touch("pointerReleased", 110, 205);
        assertTrue(Input.isTouchIn(Input.confirmKey, 2));
        assertFalse(Input.isTouchIn(Input.confirmKey, 1));
    }

    @Test
    public void levelMusicIsLoadedFromResourcesAndPlays() {
        SoundManager sound = SoundManager.getInstance();
        // Level music is started first, then replaced by the named track. The -1 is passed as it
        // stands.
        sound.playLevelMusic(1, 4);
        sound.playMusic("s1.mid", -1);
        assertEquals("s1.mid", sound.currentTrack());
        assertFalse(sound.isMusicDone());
        // Stopping the channels ends the music, so it reads as done.
        sound.stopChannels();
        assertTrue(sound.isMusicDone());
    }
}
