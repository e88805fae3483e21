/*
 * Tests the scripted parts of a first game in stage 1-4: the movement guide and its key hints,
 * skipping a story scene, the door to the next stage, the reward spot that opens a chest, and the
 * map shake and vibration on a combo hit. Each test starts a new game through GameDriver.newGame.
 * Most tests then call GameDriver.skipScene before they move the player with setPositionDirect and
 * held arrow keys. Progress is read from GameWorld's "state" Byte, GameFlow's "top" overlay and
 * Sequencer.isRunning. In these tests state is 35 while a scene runs and 2 once it has ended.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.graphics.GameCanvasBase;
import app.menu.SkipStoryScene;
import game.board.StageHelper;
import sequence.Sequencer;
import ui.scene.IntroScreen;
import ui.scene.StageScreen;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * Story scene, key hints, door and screen shake in stage 1-4 of a first game.
 */
public class StoryTest {

    private static GameWorld world() {
        return GameWorld.getInstance();
    }

    /**
     * Reads GameWorld's "state" by name. It is a Byte, so the tests compare it with boxed bytes.
     */
    private static Object state() {
        return GameDriver.field(world(), "state");
    }

    private static Object top() {
        return GameDriver.field(GameFlow.getInstance(), "top");
    }

    /** A new game from the title until the stage runs (its movement guide included). */
    private static void newGame() {
        GameDriver.newGame();
    }

    private static void hold(int key, int frames) {
        GameCanvasBase.keyState.pressKey(key);
        GameDriver.frames(frames);
        GameCanvasBase.keyState.releaseKey(key);
        GameDriver.frames(2);
    }

    @Test
    public void theMovementGuideShowsItsKeyHintsOnceOnAFirstGame() {
        newGame();
        GameDriver.frames(3);
        assertEquals(new Byte((byte) 35), state());
        // On a first game, SaveManager.progress already reports entry 998 as 1 when the guide
        // starts.
        assertEquals(1, SaveManager.progress.hasEntry(998));
        assertFalse(world().textBox.isIdle());
        GameDriver.tap(-5);
        GameDriver.frames(3);
        assertTrue(world().textBox.isIdle());
        // the up hint waits for its key; the player then walks up 32 pixels
        assertEquals(Boolean.TRUE, GameDriver.field(new StageHelper(), "active"));
        int y = GameWorld.spriteLayers.mainObject.getY();
        GameDriver.frames(20);
        // The player's y does not change for 20 frames, which shows the guide waits for the up key
        // and does not move the player by itself.
        assertEquals(y, GameWorld.spriteLayers.mainObject.getY());
        hold(-1, 3);
        GameDriver.frames(20);
        // Three frames of -1 followed by 20 frames must move the player up by at least 24 of the
        // 32 pixels.
        assertTrue(GameWorld.spriteLayers.mainObject.getY() <= y - 24);
        assertEquals(Boolean.TRUE, GameDriver.field(new StageHelper(), "active"));
        assertEquals(new Byte((byte) 35), state());
        // continued from the save: the guide is not shown again
        GameDriver.restart();
        // After the restart the save is continued from the title. The loop taps -6 up to 100
        // times, three frames each, until the stage's IntroScreen appears; the intro is then
        // dismissed with -5.
        for (int i = 0; i < 100 && !(world().currentState instanceof IntroScreen); i++) {
            GameDriver.tap(-6);
            GameDriver.frames(3);
        }
        GameDriver.frames(15);
        GameDriver.tap(-5);
        GameDriver.frames(30);
        // When continuing, the stage starts at state 2 with no sequence running, so the guide is
        // not played again.
        assertEquals(new Byte((byte) 2), state());
        assertFalse(Sequencer.getInstance().isRunning());
    }

    @Test
    public void theSceneKeyAsksToSkipNoGoesOnYesEndsTheScene() {
        newGame();
        // The first -7 opens SkipStoryScene as the top overlay. The second -7 answers no: the
        // overlay goes away, the scene stays at state 35 and its text remains open.
        GameDriver.tap(-7);
        GameDriver.frames(5);
        assertTrue(top() instanceof SkipStoryScene);
        GameDriver.tap(-7);
        GameDriver.frames(5);
        assertNull(top());
        assertEquals(new Byte((byte) 35), state());
        assertFalse(world().textBox.isIdle());
        GameDriver.skipScene();
        assertNull(top());
        assertEquals(new Byte((byte) 2), state());
        assertFalse(Sequencer.getInstance().isRunning());
        assertTrue(world().textBox.isIdle());
        assertTrue(world().isPlaying());
    }

    @Test
    public void walkingOntoTheDoorEntersTheSecondStageAtItsEntry() {
        newGame();
        GameDriver.skipScene();
        // From (420, 240), twelve frames of -4 reach the door. The loop waits up to 200 frames for
        // the next stage's IntroScreen, and stageY is checked while that intro is showing.
        GameWorld.spriteLayers.mainObject.setPositionDirect(420, 240);
        hold(-4, 12);
        for (int i = 0; i < 200 && !(world().currentState instanceof IntroScreen); i++) {
            GameDriver.frame();
        }
        assertEquals(5, world().stageY);
        GameDriver.frames(15);
        GameDriver.tap(-5);
        // currentState becomes null once the intro has handed over to the running stage; only then
        // are stageX and the entry position read.
        for (int i = 0; i < 100 && world().currentState != null; i++) {
            GameDriver.frame();
        }
        assertEquals(1, world().stageX);
        assertEquals(160, GameWorld.spriteLayers.mainObject.getX());
        assertEquals(240, GameWorld.spriteLayers.mainObject.getY());
        // the stage's MapTrigger plays its scene: a text, then the player walks up a cell
        GameDriver.frames(2);
        assertEquals(new Byte((byte) 35), state());
        assertFalse(world().textBox.isIdle());
        GameDriver.tap(-5);
        // The boxed Byte is on the left of equals so that the check works whatever object state()
        // returns; the loop waits up to 100 frames for the scene to end.
        for (int i = 0; i < 100 && !new Byte((byte) 2).equals(state()); i++) {
            GameDriver.frame();
        }
        // Walking up a cell means moving at least 16 pixels above the entry y of 240.
        assertTrue(GameWorld.spriteLayers.mainObject.getY() <= 240 - 16);
        assertEquals(new Byte((byte) 2), state());
    }

    @Test
    public void theRewardSpotPlaysItsSceneWhichOpensTheChestIntoItsLootScreen() {
        newGame();
        GameDriver.skipScene();
        GameWorld.spriteLayers.mainObject.setPositionDirect(240, 248);
        // Eight frames of -2 from (240, 248) reach the reward spot, which starts its scene at
        // once: state 35 with a text open.
        hold(-2, 8);
        assertEquals(new Byte((byte) 35), state());
        assertFalse(world().textBox.isIdle());
        GameDriver.tap(-5);
        for (int i = 0; i < 30 && !(world().currentState instanceof StageScreen); i++) {
            GameDriver.frame();
        }
        assertTrue(world().currentState instanceof StageScreen);
        // The chest sprite found by findInKind(9, 1) must be at action 3 by the time the
        // StageScreen is shown.
        assertEquals(3, GameWorld.spriteLayers.findInKind(9, 1).getAction());
        assertEquals(new Byte((byte) 2), state());
    }

    @Test
    public void theFourthComboHitShakesTheMapAndVibratesWhenVibrationIsOn() {
        newGame();
        GameDriver.skipScene();
        final Device device = DeviceFactory.getDevice();
        final Vector vibrations = new Vector();
        // The proxy stores the argument of every vibrate call and passes every call on to the real
        // device, so the game keeps running normally while its vibrations are recorded.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class[] {Device.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("vibrate")) {
                            vibrations.addElement(args[0]);
                        }
                        return m.invoke(device, args);
                    }
                }));
        try {
            // With optionEnabled true, holding -5 for 40 frames must produce a vibration of 8
            // times frameDelayMs. The second run, with the option false, must not.
            SaveManager.optionEnabled = true;
            boolean shook = false;
            GameCanvasBase.keyState.pressKey(-5);
            for (int i = 0; i < 40; i++) {
                GameDriver.frame();
                // The shake is brief, so each frame is ORed into the flag. A frame counts as a
                // shake when animSetA has a non-zero y offset while animSetC is playing.
                shook |= GameWorld.animSetA.getOffsetY() != 0 && GameWorld.animSetC.isPlaying();
            }
            GameCanvasBase.keyState.releaseKey(-5);
            assertTrue(shook);
            assertTrue(vibrations.contains(new Integer(8 * GameCanvasBase.frameDelayMs)));
            vibrations.removeAllElements();
            SaveManager.optionEnabled = false;
            hold(-5, 40);
            assertFalse(vibrations.contains(new Integer(8 * GameCanvasBase.frameDelayMs)));
        } finally {
            // The original device is put back in finally, so later tests do not run against the
            // recording proxy.
            DeviceFactory.setDevice(device);
        }
    }
}
