/*
 * Plays stage 1-4's arena through GameDriver, which steps frames and taps keys on the singleton
 * GameWorld. Each test follows the same flow: newGame enters the stage, setPositionDirect places
 * the player, and key taps then drive whichever scene GameWorld holds as currentState until the
 * expected scene type shows. Gold is read from BattleManager at each check, so a change shows
 * straight after the tap that makes it. Every wait loop has a cap, so a flow that stalls ends its
 * loop and the assertion after it fails instead of hanging.
 */
package app.arena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.menu.PaymentScene;
import app.screen.InventoryPanel;
import app.graphics.GameCanvasBase;
import game.GameDriver;
import game.GameWorld;
import game.actor.ChoiceScreen;
import game.battle.BattleManager;
import ui.scene.ActionScreen;
import ui.scene.StageScreen;

import java.util.Vector;

import org.junit.Test;

/**
 * The arena of stage 1-4: NPC 3 (action type 4) asks 3000 gold; the reward spot below the
 * start plays a scene that opens the chest, whose loot is 3000 gold.
 */
public class ArenaTest {

    private static GameWorld world() {
        return GameWorld.getInstance();
    }

    /** A new game from the title into stage 1-4; the first game's movement guide is skipped. */
    static void newGame() {
        GameDriver.newGame();
        GameDriver.skipScene();
    }

    private static int gold() {
        return BattleManager.getInstance().pageFocus.getValue();
    }

    private static void talkToArenaMaster() {
        // If no NPC has id 3, the player is not moved and the PaymentScene check after this call
        // fails.
        Vector npcs = GameWorld.spriteLayers.npcs;
        for (int i = 0; i < npcs.size(); i++) {
            ChoiceScreen npc = (ChoiceScreen) npcs.elementAt(i);
            if (npc.info.id == 3) {
                // Twenty pixels below the NPC, the same place TaskJobsTest uses before talking.
                GameWorld.spriteLayers.mainObject.setPositionDirect(npc.getX(), npc.getY() + 20);
            }
        }
        // Frames run before and after the fire tap (-5), so the talk is handled before the caller
        // checks currentState.
        GameDriver.frames(3);
        GameDriver.tap(-5);
        GameDriver.frames(4);
    }

    @Test
    public void paidArenaFiresTwentyNetsAndReturnsToTheStage() {
        newGame();
        // Holding the -2 key (down in the title menu test) for eight frames walks the player down
        // from here toward the reward spot below the start.
        GameWorld.spriteLayers.mainObject.setPositionDirect(240, 248);
        GameCanvasBase.keyState.pressKey(-2);
        GameDriver.frames(8);
        GameCanvasBase.keyState.releaseKey(-2);
        GameDriver.frames(2);
        // Fire is tapped until the reward scene is a StageScreen, at most 60 times.
        for (int i = 0; i < 60 && !(world().currentState instanceof StageScreen); i++) {
            GameDriver.tap(-5);
            GameDriver.frames(2);
        }
        // The left soft key (-6) then opens the chest, and twenty frames later its 3000 gold has
        // been counted.
        GameDriver.tap(-6);
        GameDriver.frames(20);
        assertEquals(3000, gold());
        talkToArenaMaster();
        assertTrue(world().currentState instanceof PaymentScene);
        // Paying takes all 3000, which leaves 0.
        GameDriver.tap(-6);
        assertEquals(0, gold());
        for (int i = 0; i < 60 && !(world().currentState instanceof Level); i++) {
            GameDriver.frame();
        }
        Level level = (Level) world().currentState;
        // The Level is kept so the loop can compare by identity: it ends as soon as currentState
        // is any other object.
        for (int i = 0; i < 100 && world().currentState == level; i++) {
            GameDriver.tap(-5);
            GameDriver.frames(4);
        }
        // Level.remaining is static, so it can still be read after the level scene has been
        // replaced.
        assertEquals(0, Level.remaining);
        assertTrue(world().currentState instanceof ActionScreen);
        for (int i = 0; i < 60 && world().currentState != null; i++) {
            GameDriver.frame();
        }
        assertNull(world().currentState);
        assertTrue(world().isPlaying());
    }

    @Test
    public void withLessThan3000GoldThePaymentIsRefusedAndItsMessageCloses() {
        newGame();
        // A new game starts with no gold, below the 3000 that is asked.
        assertEquals(0, gold());
        talkToArenaMaster();
        GameDriver.tap(-6);
        GameDriver.frames(3);
        assertTrue(world().currentState instanceof PaymentScene);
        // showResult is read by reflection: the scene stays open and shows its refusal instead of
        // closing.
        assertEquals(Boolean.TRUE, GameDriver.field(world().currentState, "showResult"));
        GameDriver.tap(-6);
        GameDriver.frames(2);
        assertNull(world().currentState);
        assertEquals(0, gold());
    }

    @Test
    public void aCapturedSoldierGivesTheItemOfItsKind() {
        newGame();
        // The level is built and entered by hand instead of being paid for at the arena, so this
        // test needs no gold.
        Level level = new Level();
        world().currentState = level;
        level.enter();
        Soldier soldier = level.spawnEnemy(1);
        soldier.setPosition(120, 160);
        soldier.applyDamage(6);
        for (int i = 0; i < 20 && !soldier.isFinished(); i++) {
            GameDriver.frame();
        }
        assertTrue(soldier.isFinished());
        // Only the item of the soldier's kind is given: one 8005 and no 8004 for a kind-1 soldier.
        assertEquals(1, InventoryPanel.getInstance().countItems(8005, 0));
        assertEquals(0, InventoryPanel.getInstance().countItems(8004, 0));
    }
}
