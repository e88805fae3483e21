/*
 * Plays stage 1-4 the way a player would, using GameDriver to step frames and send taps, and
 * checks results through the GameWorld and GameFlow singletons. Every test starts the same way: it
 * boots to the title, opens the intro and enters the stage. This is needed because the singletons
 * and the static GameCanvasBase.keyState carry state from one test to the next. The small helpers
 * read fields by name through GameDriver.field, and they either hold a key for a number of frames
 * or tap it and wait three frames, so that each later assertion sees the game after the input has
 * been handled.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.graphics.GameCanvasBase;
import app.map.Viewport;
import app.menu.OptionsScreen;
import app.menu.TitleScene;
import app.screen.ItemBarScreen;
import app.text.TextBlock;
import game.actor.ChoiceScreen;
import game.battle.Actor;
import game.board.CyclicWindow;
import game.board.CarouselLayout;
import ui.scene.IntroScreen;
import ui.scene.MainMenuScreen;
import ui.scene.MapScreen;
import ui.scene.SaveConfirmScreen;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Stage 1-4 as a player runs it: loading, walking, the in-game menu, the mini-map, the save point. */
public class StageTest {

    private static GameWorld world() {
        return GameWorld.getInstance();
    }

    private static Actor player() {
        return GameWorld.spriteLayers.mainObject;
    }

    /**
     * Reads a field of the GameFlow singleton by name; the tests use "top" for an overlay such as
     * OptionsScreen and "base" for the underlying scene such as TitleScene.
     */
    private static Object flow(String name) {
        return GameDriver.field(GameFlow.getInstance(), name);
    }

    /** From the loading screen into the stage; a text left open is closed. */
    private static void enterStage() {
        GameDriver.introToStage();
        // The stage can open with a text box. Tapping -5 and waiting three frames closes it, so
        // that later arrow keys move the player instead of being taken by the text.
        if (!world().textBox.isIdle()) {
            GameDriver.tap(-5);
            GameDriver.frames(3);
        }
    }

    /**
     * The two frames after the release let the game handle the key-up before the caller makes its
     * assertions.
     */
    private static void hold(int key, int frames) {
        GameCanvasBase.keyState.pressKey(key);
        GameDriver.frames(frames);
        GameCanvasBase.keyState.releaseKey(key);
        GameDriver.frames(2);
    }

    /** Holds a key for some frames, the view within the 480 x 480 map in each. */
    private static void walkInView(int key, int frames) {
        Viewport view = world().viewport;
        GameCanvasBase.keyState.pressKey(key);
        for (int i = 0; i < frames; i++) {
            GameDriver.frame();
            // The bounds are the map size minus the 240 x 320 screen. The view's x must stay
            // within 0..240 and its y within 0..160 on every frame, not only at the end.
            assertTrue(view.getX() >= 0 && view.getX() <= 480 - 240);
            assertTrue(view.getY() >= 0 && view.getY() <= 480 - 320);
        }
        GameCanvasBase.keyState.releaseKey(key);
        GameDriver.frames(2);
    }

    private static void press(int key) {
        GameDriver.tap(key);
        GameDriver.frames(3);
    }

    /**
     * Looks up an NPC by its info.id instead of its position in the vector. If the id is not found
     * it throws an AssertionError, so the failure names the missing id.
     */
    private static ChoiceScreen npc(int id) {
        Vector npcs = GameWorld.spriteLayers.npcs;
        for (int i = 0; i < npcs.size(); i++) {
            ChoiceScreen npc = (ChoiceScreen) npcs.elementAt(i);
            if (npc.info.id == id) {
                return npc;
            }
        }
        throw new AssertionError("no NPC " + id);
    }

    @Test
    public void theLoadingScreenWaitsForAKeyThenTheStageStartsAndIsSaved() throws Exception {
        GameDriver.bootToTitle();
        IntroScreen intro = GameDriver.toIntro();
        assertNotNull(intro);
        GameDriver.frames(20);
        // The field holds a Byte, so the expected value is boxed the same way; twenty frames are
        // enough for loading to reach 100.
        assertEquals(Byte.valueOf((byte) 100), GameDriver.field(intro, "progress"));
        assertNotNull(GameDriver.field(intro, "textBlock"));
        assertFalse(intro.isFinished());
        assertFalse(SaveManager.getHasRecord());

        GameDriver.tap(-5);
        assertTrue(intro.isFinished());
        assertTrue(world().isAtStage(1, 4));
        assertEquals(240, player().getX());
        assertTrue(SaveManager.getHasRecord());
        // Opening with createIfNecessary false throws if the store was never made, so this also
        // proves the store exists.
        RecordStore store = RecordStore.openRecordStore("playerData", false);
        assertTrue(store.getRecordSize(1) > 0);
        store.closeRecordStore();
    }

    @Test
    public void arrowsWalkTheCameraFollowsWithinTheMapAndNpcsPatrol() {
        GameDriver.bootToTitle();
        GameDriver.toIntro();
        enterStage();
        Viewport view = world().viewport;
        int x = player().getX();
        hold(-3, 10);
        assertTrue(player().getX() < x);
        // The camera keeps the player in the middle horizontally: view x equals player x minus
        // 120, which is half of the 240-pixel screen width.
        assertEquals(player().getX() - 120, view.getX());

        // to the south-west corner: the view keeps within the 480 x 480 map all the way
        walkInView(-3, 45);
        walkInView(-2, 80);
        // The walk ends at (16, 463). The view is clamped to x 0 and y 160, which is 480 minus
        // 320.
        assertEquals(16, player().getX());
        assertEquals(463, player().getY());
        assertEquals(0, view.getX());
        assertEquals(160, view.getY());

        // NPC 4 patrols between its two stops, NPC 2 stands
        int guard = npc(4).getX();
        int fairy = npc(2).getX();
        GameDriver.frames(20);
        assertTrue(npc(4).getX() != guard);
        assertEquals(fairy, npc(2).getX());
    }

    @Test
    public void wallsStopTheWalkOnEverySide() {
        GameDriver.bootToTitle();
        GameDriver.toIntro();
        enterStage();
        // the inner wall of row 10 (y 160-176, x 80-240), from below, above and the left
        player().setPositionDirect(160, 200);
        // Walking up from (160, 200) stops at 176, the bottom edge of the wall band 160-176.
        // Walking down from above stops at 159, one pixel short of it. Walking right from x 40
        // stops at 79, one pixel left of x 80.
        hold(-1, 30);
        assertEquals(176, player().getY());
        player().setPositionDirect(160, 120);
        hold(-2, 30);
        assertEquals(159, player().getY());
        player().setPositionDirect(40, 168);
        hold(-4, 20);
        assertEquals(79, player().getX());
        // the outer walls: column 29 (x from 464) and row 0 (y to 16)
        player().setPositionDirect(400, 100);
        hold(-4, 30);
        // The outer wall column begins at x 464, so walking right stops at 463; walking up after
        // that stops at y 16.
        assertEquals(463, player().getX());
        hold(-1, 30);
        assertEquals(16, player().getY());
    }

    @Test
    public void theInGameMenuResumesOpensShopSettingsHelpAndReturnsToTheTitle() {
        GameDriver.bootToTitle();
        GameDriver.toIntro();
        enterStage();
        press(-6);
        MainMenuScreen menu = (MainMenuScreen) world().currentState;
        assertNotNull(menu);
        // all five rows (resume, shop, settings, help, title) fit the menu's panel
        CyclicWindow rows = ((CarouselLayout) GameDriver.field(menu, "menuModel")).getWindow();
        assertEquals(4, rows.getWindowEnd() - rows.getWindowStart());
        press(-6);
        assertEquals(null, world().currentState);

        // -6 opens the menu, each -2 moves down one row, and -6 picks the row. One -2 reaches the
        // shop, which is an ItemBarScreen in currentState, and -7 closes it back to the stage.
        press(-6);
        press(-2);
        press(-6);
        assertTrue(world().currentState instanceof ItemBarScreen);
        press(-7);
        assertEquals(null, world().currentState);

        press(-6);
        press(-2);
        press(-2);
        press(-6);
        assertTrue(flow("top") instanceof OptionsScreen);
        press(-7);
        // Closing settings leaves the menu open on the settings row, so one more -2 is enough to
        // reach help. Help also shows an OptionsScreen, and -7 returns to the same menu object.
        assertEquals(null, flow("top"));
        press(-2);
        press(-6);
        assertTrue(flow("top") instanceof OptionsScreen);
        press(-7);
        assertSame(menu, world().currentState);

        // On the title row, -6 followed by -7 leaves the menu in place. Two -6 presses are needed
        // to reach TitleScene, and five more frames let the change of scene finish.
        press(-2);
        press(-6);
        press(-7);
        assertSame(menu, world().currentState);
        press(-6);
        press(-6);
        GameDriver.frames(5);
        assertTrue(flow("base") instanceof TitleScene);
        assertFalse(world().isInWorld());
    }

    @Test
    public void poundOpensTheMiniMapWhichPansZoomsAndCloses() {
        GameDriver.bootToTitle();
        GameDriver.toIntro();
        enterStage();
        // The map screen is opened with the character code '#', not a negative key code; pressed
        // again inside the map, '#' zooms in.
        press('#');
        MapScreen map = (MapScreen) world().currentState;
        assertNotNull(map);
        Viewport frame = (Viewport) GameDriver.field(map, "frame");
        MapView view = (MapView) GameDriver.field(map, "mapView");
        int x = frame.getX();
        hold(-3, 3);
        // Three held frames of -3 must pan the frame by at least 30 pixels, which is at least 10
        // pixels a frame.
        assertTrue(frame.getX() <= x - 30);
        // The cell width starts at 8. '#' raises it to 9, and each '*' lowers it by one, so two of
        // them bring it to 7.
        assertEquals(8, view.getCellWidth());
        press('#');
        assertEquals(9, view.getCellWidth());
        press('*');
        press('*');
        assertEquals(7, view.getCellWidth());
        press(-7);
        assertEquals(null, world().currentState);
    }

    @Test
    public void theSavePointSavesAndContinueAfterARestartReturnsThere() {
        GameDriver.bootToTitle();
        GameDriver.toIntro();
        enterStage();
        ChoiceScreen fairy = npc(2);
        // Placing the player 20 pixels below NPC 2 puts the save point within reach. A tap of -5
        // then asks for confirmation, and -6 saves and closes the dialog.
        player().setPositionDirect(fairy.getX(), fairy.getY() + 20);
        GameDriver.frames(3);
        press(-5);
        assertTrue(world().currentState instanceof SaveConfirmScreen);
        press(-6);
        assertEquals(null, world().currentState);
        // The confirmation is checked through the HUD's current message; the first line must
        // contain the expected save text.
        TextBlock said = (TextBlock) GameDriver.field(world().hudOverlay, "currentMessage");
        assertTrue(said.lineText(0).indexOf("游戏已存储") >= 0);

        // After a restart, continuing from the save must put the player back at the save spot.
        // That is fairy y + 20, not the stage start at x 240.
        GameDriver.restart();
        GameDriver.toIntro();
        enterStage();
        assertTrue(world().isAtStage(1, 4));
        assertEquals(fairy.getX(), player().getX());
        assertEquals(fairy.getY() + 20, player().getY());
    }
}
