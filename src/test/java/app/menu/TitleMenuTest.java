/*
 * Drives the title menu with key taps through GameDriver and reads private state by reflection to
 * check each entry. pick moves the cursor from wherever it stands and then fires, and the cursor
 * stays on the entry it picked, so a later pick(0) or pick(1) counts from there. An entry opens an
 * overlay that top() reads, where null means none is open. Saves live in the emulator's record
 * stores, so tests that need a save make one through a real new game with
 * saveAGameAndReturnToTitle.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.GameCanvas;
import game.GameDriver;
import game.GameFlow;
import game.GameMidlet;
import game.GameText;
import game.GameWorld;
import game.SaveManager;
import game.SoundManager;
import game.widget.UiRenderer;
import app.anim.Frame;
import app.text.TextBlock;
import app.util.Utils;
import ui.exit.ExitConfirmScreen;
import ui.scene.IntroScreen;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.util.JadProperties;

/** The title menu's entries, driven by keys from the title (fire picks, as the left soft key). */
public class TitleMenuTest {
    /**
     * Key codes tapped through GameDriver; fire picks an entry the same way the left soft key
     * does.
     */
    private static final int DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static Object top() {
        return GameDriver.field(GameFlow.getInstance(), "top");
    }

    /** A fresh game run to the title menu, past the fade-in of the first title. */
    private static void boot() {
        GameDriver.bootToTitle();
        // Phase 1 is reached once the first title has faded in; at most 60 frames are run to get
        // there.
        for (int i = 0; i < 60 && !Byte.valueOf((byte) 1).equals(GameDriver.field(title(), "phase")); i++) {
            GameDriver.frame();
        }
    }

    private static Object title() {
        return GameDriver.field(GameFlow.getInstance(), "base");
    }

    /** Runs the stage's loading screen to its end, then a key starts the stage. */
    private static void startStage() {
        Object intro = GameDriver.field(GameWorld.getInstance(), "currentState");
        // The loading screen runs until its progress reads 100, and only then does a fire tap
        // start the stage.
        for (int i = 0; i < 60 && !Byte.valueOf((byte) 100).equals(GameDriver.field(intro, "progress")); i++) {
            GameDriver.frame();
        }
        GameDriver.tap(FIRE);
        GameDriver.frames(5);
    }

    /** Moves the title's cursor by steps (negative: left), then picks the entry. */
    private static void pick(int steps) {
        for (int i = 0; i < Math.abs(steps); i++) {
            // Eight frames per step is the same wait the side-move test uses for the new sprite to
            // show.
            GameDriver.tap(steps < 0 ? LEFT : RIGHT);
            GameDriver.frames(8);
        }
        GameDriver.tap(FIRE);
        GameDriver.frames(6);
    }

    private static boolean inStage() {
        return Boolean.TRUE.equals(GameDriver.field(GameFlow.getInstance(), "inWorld"));
    }

    /** A new game run to its stage (the first save), then back to the title as the in-game menu does. */
    private static void saveAGameAndReturnToTitle() {
        // Without a save the cursor stands on new game, so pick(0) starts one, and entering the
        // stage writes the first save.
        pick(0);
        startStage();
        assertTrue(SaveManager.getHasRecord());
        GameWorld.getInstance().restartGame();
        GameDriver.frames(3);
        assertTrue(title() instanceof TitleScene);
    }

    /** A move left or right narrows and widens the choice's sprite; its height stays its own. */
    @Test
    public void aSideMoveKeepsTheHeightOfTheNextChoicesSprite() {
        boot();
        Frame[] sprites = (Frame[]) GameDriver.field(title(), "sprites");
        // A 96 by 40 frame replaces the next choice's sprite, so the frame shown after the move
        // must take both of its sizes.
        sprites[1] = new Frame(Image.createImage(96, 40));
        GameDriver.tap(RIGHT);
        GameDriver.frames(8);
        Frame shown = (Frame) GameDriver.field(title(), "currentFrame");
        assertEquals(96, shown.width);
        assertEquals(40, shown.height);
    }

    @Test
    public void newGameWithoutASaveGoesStraightToTheFirstStage() {
        boot();
        pick(0);
        assertTrue(inStage());
        // A new game opens stage 1-4 (stageX 1, stageY 4) on its loading screen.
        assertEquals(1, GameWorld.getInstance().stageX);
        assertEquals(4, GameWorld.getInstance().stageY);
        assertTrue(GameDriver.field(GameWorld.getInstance(), "currentState") instanceof IntroScreen);
    }

    @Test
    public void newGameWithASaveAsksThenWipesTheRecords() {
        boot();
        saveAGameAndReturnToTitle();
        // With a save, the cursor starts on continue, so one step left reaches new game.
        pick(-1);
        assertTrue(top() instanceof NewGameScene);
        // The right soft key declines: the overlay closes and the save is kept.
        GameDriver.tap(SOFT_RIGHT);
        GameDriver.frames(4);
        assertNull(top());
        assertTrue(SaveManager.getHasRecord());

        // The cursor stays on new game, so pick(0) asks again, and this time the left soft key
        // accepts.
        pick(0);
        GameDriver.tap(SOFT_LEFT);
        GameDriver.frames(4);
        assertFalse(SaveManager.getHasRecord());
        assertTrue(inStage());
    }

    @Test
    public void newGameWipesTheSavedPlayerAlsoWhenTheBagStoreIsMissing() throws Exception {
        boot();
        saveAGameAndReturnToTitle();
        // The bag store is deleted first, to check that the wipe still removes the playerData
        // record when that store is missing.
        RecordStore.deleteRecordStore("bag");
        pick(-1);
        GameDriver.tap(SOFT_LEFT);
        GameDriver.frames(4);
        assertNull(Utils.loadRecord("playerData"));
        assertTrue(inStage());
    }

    @Test
    public void continueWithoutASaveShowsItsMessage() {
        boot();
        // Without a save, one step right reaches continue, which only shows a message.
        pick(1);
        assertTrue(top() instanceof ContinueScene);
        GameDriver.tap(SOFT_LEFT);
        GameDriver.frames(4);
        assertNull(top());
        assertFalse(inStage());
    }

    @Test
    public void continueWithASaveLoadsTheSavedStage() {
        boot();
        saveAGameAndReturnToTitle();
        // With a save, the cursor starts on continue, so pick(0) loads the stage held in
        // SaveManager.progress.
        pick(0);
        assertTrue(inStage());
        assertEquals(SaveManager.progress.stageX, GameWorld.getInstance().stageX);
        assertEquals(SaveManager.progress.stageY, GameWorld.getInstance().stageY);
    }

    @Test
    public void settingsAreSavedByTheRightSoftKeyAndLoadedAtTheNextStart() {
        boot();
        // Three steps right reach the options screen.
        pick(3);
        assertTrue(top() instanceof OptionsScreen);
        GameDriver.tap(RIGHT);
        GameDriver.frames(4);
        GameDriver.tap(DOWN);
        GameDriver.tap(RIGHT);
        GameDriver.frames(4);
        Object music = GameDriver.field(SoundManager.getInstance(), "musicChannel");
        assertEquals(80, GameDriver.field(music, "volume"));
        GameDriver.tap(SOFT_RIGHT);
        GameDriver.frames(2);
        assertNull(top());

        // The saved values are cleared by hand, so a new GameCanvas, which loads the options
        // record, must bring back 80 and false from the store.
        SaveManager.optionLevel = 0;
        SaveManager.optionEnabled = true;
        new GameCanvas();
        assertEquals(80, SaveManager.optionLevel);
        assertFalse(SaveManager.optionEnabled);
    }

    @Test
    public void helpTurnsThePagesOfTheHelpText() {
        boot();
        // Three steps left reach help, whose pages are the same array object as
        // GameText.descriptionLines.
        pick(-3);
        Object help = top();
        assertSame(GameText.descriptionLines, GameDriver.field(help, "pages"));
        // A right tap turns the page at once, without running a frame.
        GameDriver.tap(RIGHT);
        assertEquals((byte) 1, GameDriver.field(help, "pageIndex"));
        GameDriver.tap(SOFT_RIGHT);
        GameDriver.frames(2);
        assertNull(top());
    }

    @Test
    public void aboutScrollsTheCredits() {
        boot();
        // Two steps left reach about.
        pick(-2);
        Object about = top();
        assertEquals((byte) 3, GameDriver.field(about, "mode"));
        Object credits = UiRenderer.getState((TextBlock) GameDriver.field(about, "text"));
        int offset = ((Integer) GameDriver.field(credits, "offset")).intValue();
        // Ten frames scroll the credits by 20, which lowers the offset.
        GameDriver.frames(10);
        assertEquals(offset - 20, ((Integer) GameDriver.field(credits, "offset")).intValue());
        GameDriver.tap(SOFT_RIGHT);
        GameDriver.frames(2);
        assertNull(top());
    }

    @Test
    public void exitNoReturnsAndYesEndsTheMidlet() {
        boot();
        // One step left from new game reaches exit.
        pick(-1);
        assertTrue(top() instanceof ExitConfirmScreen);
        // The right soft key answers no: the confirm closes and the MIDlet's destroyed flag stays
        // unset.
        GameDriver.tap(SOFT_RIGHT);
        assertNull(top());
        assertFalse(Boolean.TRUE.equals(GameDriver.field(GameMidlet.getInstance(), "destroyed")));

        // The cursor stayed on exit, so fire reopens the confirm, and a second fire answers yes.
        GameDriver.tap(FIRE);
        GameDriver.frames(6);
        assertTrue(top() instanceof ExitConfirmScreen);
        GameDriver.tap(FIRE);
        assertTrue(Boolean.TRUE.equals(GameDriver.field(GameMidlet.getInstance(), "destroyed")));
    }

    /** Without a descriptor the title asks nothing of the host; with the game's descriptor given to the
     *  host (as --propertiesjad does), the host's platformRequest gets its address, answers false, and the
     *  game goes on. */
    @Test
    public void moreGamesHandsTheDescriptorsAddressToTheHost() throws Exception {
        // The emulator reports each platformRequest as a message, and this listener collects the
        // message texts.
        final Vector requests = new Vector();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable e) {
                requests.addElement(text);
            }
        });
        boot();
        pick(2);
        // The wait gives a request time to arrive before the check that none came.
        Thread.sleep(300);
        assertTrue(requests.isEmpty());

        // The emulator's descriptor is held in Common's private jad field; it is swapped for the
        // game's own and restored in finally, so later tests run without one.
        Field jad = Common.class.getDeclaredField("jad");
        jad.setAccessible(true);
        Object none = jad.get(MIDletBridge.getMicroEmulator());
        JadProperties descriptor = new JadProperties();
        descriptor.read(new FileInputStream("src/main/jad/game.jad"));
        jad.set(MIDletBridge.getMicroEmulator(), descriptor);
        try {
            GameDriver.tap(FIRE);
            GameDriver.frames(6);
            // Up to 40 waits of 50 ms, two seconds in all, for the request's message.
            for (int i = 0; i < 40 && requests.isEmpty(); i++) {
                Thread.sleep(50);
            }
        } finally {
            jad.set(MIDletBridge.getMicroEmulator(), none);
        }
        assertEquals("MIDlet requests that the device handle the following URL: http://localhost/more-games",
                requests.firstElement());
        // The request ends nothing: no overlay stays open, the MIDlet is not destroyed, and one
        // step right from more games opens the options.
        assertNull(top());
        assertFalse(Boolean.TRUE.equals(GameDriver.field(GameMidlet.getInstance(), "destroyed")));
        pick(1);
        assertTrue(top() instanceof OptionsScreen);
    }

    @Test
    public void theHostsPauseShowsPauseSceneUntilItsKeyThenTheGameGoesOn() throws Exception {
        boot();
        pick(0);
        startStage();
        String track = SoundManager.getInstance().currentTrack();
        assertFalse(SoundManager.getInstance().isMusicDone());
        // The host's pause stops the music at once, before any frame runs.
        MIDletBridge.getMIDletAccess(GameMidlet.getInstance()).pauseApp();
        assertTrue(SoundManager.getInstance().isMusicDone());
        GameDriver.frame();
        // One frame later the pause scene is on top, and twenty more frames leave it there until a
        // key is pressed.
        assertTrue(top() instanceof PauseScene);
        GameDriver.frames(20);
        assertTrue(top() instanceof PauseScene);
        // The right soft key resumes the stage, and the same track plays again.
        GameDriver.tap(SOFT_RIGHT);
        GameDriver.frames(4);
        assertNull(top());
        assertTrue(inStage());
        assertEquals(track, SoundManager.getInstance().currentTrack());
        assertFalse(SoundManager.getInstance().isMusicDone());
    }
}
