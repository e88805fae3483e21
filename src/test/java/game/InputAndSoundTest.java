package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.graphics.GameCanvasBase;

import org.junit.BeforeClass;
import org.junit.Test;

public class InputAndSoundTest {

    @BeforeClass
    public static void host() {
        if (org.microemu.device.DeviceFactory.getDevice() == null) {
            org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320"});
        }
        new GameCanvas();
    }

    @Test
    public void arrowPressedInOneFrameIsPressedInTheNextThenHeld() {
        GameCanvasBase.keyState.pressKey(-1);
        GameCanvasBase.keyState.advanceFrame();
        assertTrue(Input.isUpPressed());
        assertFalse(Input.isDownPressed());

        GameCanvasBase.keyState.advanceFrame();
        assertFalse(Input.isUpPressed());
        assertTrue(GameCanvasBase.keyState.isHeld(app.input.KeyBitRegistry.upMask));
    }

    @Test
    public void levelMusicIsLoadedFromResourcesAndPlays() {
        SoundManager sound = SoundManager.getInstance();
        sound.playLevelMusic(1, 4);
        sound.playMusic("s1.mid", -1);
        assertEquals("s1.mid", sound.currentTrack());
        assertFalse(sound.isMusicDone());
        sound.stopChannels();
        assertTrue(sound.isMusicDone());
    }
}
