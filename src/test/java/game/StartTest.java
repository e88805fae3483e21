/*
 * Starts the real GameMidlet on the emulator host and taps -6 every 200 ms until GameFlow's base
 * scene is a TitleScene or 30 seconds have passed. It destroys the midlet before the final check,
 * so the midlet is shut down even when the title never appears and the assertion then fails.
 */
package game;

import static org.junit.Assert.assertTrue;

import app.graphics.GameCanvasBase;
import app.menu.TitleScene;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

    @Test
    public void theHostStartsTheMidletAndTheTitleMenuRuns() throws Exception {
        GameDriver.host();
        GameMidlet midlet = new GameMidlet();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        // Sound on at the boot question (left soft key), then the loading scene runs on its own.
        long end = System.currentTimeMillis() + 30000;
        while (!(GameDriver.field(GameFlow.getInstance(), "base") instanceof TitleScene)
                && System.currentTimeMillis() < end) {
            GameCanvasBase.keyState.pressKey(-6);
            Thread.sleep(100);
            GameCanvasBase.keyState.releaseKey(-6);
            Thread.sleep(100);
        }
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        assertTrue(GameDriver.field(GameFlow.getInstance(), "base") instanceof TitleScene);
    }
}
