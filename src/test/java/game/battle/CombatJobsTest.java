/*
 * Plays stage 1-4 combat through GameDriver: monster patrols and chases, player hits with damage
 * numbers, loot drops, skills and their spirit cost, quick and automatic potions, experience and
 * levels, and death with its continue choice. Each test starts a new game and seeds Utils' random
 * with 11, so damage rolls, dodges and drops repeat from run to run. The player is the
 * BattleManager singleton. Monster 4 is reached by walking right, and helpers aim at it, fight it
 * until isReady turns false, read its hp counter, or empty the potion stacks so the automatic
 * potion use stays out of the way.
 */
package game.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.graphics.GameCanvasBase;
import app.menu.TitleScene;
import app.screen.InventoryPanel;
import app.util.BoundedCounter;
import app.util.Utils;
import game.GameDriver;
import game.GameFlow;
import game.GameWorld;
import game.SceneData;
import game.actor.LootDrop;
import game.actor.Player2;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;
import pool.ObjectPool;
import ui.scene.ContinueScreen;
import ui.scene.IntroScreen;

/**
 * The combat jobs of stage 1-4 as a player runs them: monster 4 (a 小妖 standing at 380,220,
 * noticing the player 64 px away) is met by walking right from the start (240,200).
 */
public class CombatJobsTest {
    private final BattleManager player = BattleManager.getInstance();

    @Before
    public void newGame() throws Exception {
        newGameInStage();
    }

    /** A new game (Return on the title) in stage 1-4, the movement guide skipped, its text read. */
    static void newGameInStage() throws Exception {
        GameDriver.newGame();
        // Replaces Utils' private static Random with a fixed seed, so every test sees the same
        // sequence of rolls.
        Field f = Utils.class.getDeclaredField("random");
        f.setAccessible(true);
        f.set(null, new Random(11));
        GameWorld world = GameWorld.getInstance();
        // The scene is skipped only while state is 35, since the guide does not always run; an
        // open text is then closed separately.
        if (Byte.valueOf((byte) 35).equals(GameDriver.field(world, "state"))) {
            GameDriver.skipScene();
        }
        if (!world.textBox.isIdle()) {
            GameDriver.tap(-5);
            GameDriver.frames(3);
        }
    }

    private static Player2 monster4() {
        // Monster 4 is at index 3 of the zero-based monsters vector.
        return (Player2) GameWorld.spriteLayers.monsters.elementAt(3);
    }

    private static int hp(Player2 monster) {
        return ((BoundedCounter) GameDriver.field(monster, "hp")).getValue();
    }

    private static void walkRight(int frames) {
        GameCanvasBase.keyState.pressKey(-4);
        GameDriver.frames(frames);
        GameCanvasBase.keyState.releaseKey(-4);
        GameDriver.frames(2);
    }

    /** Pixels of the HP bar (row 7 of the HUD, x 5..84) in a frame drawn now. */
    private static int hpBarLength() {
        Image image = Image.createImage(240, 320);
        GameFlow.getInstance().render(image.getGraphics());
        int[] row = new int[80];
        image.getRGB(row, 0, 80, 5, 7, 80, 1);
        int n = 0;
        while (n < 80 && row[n] == row[0]) {
            n++;
        }
        return n;
    }

    /** Turns to monster 4 (a tap of the arrow towards it), then fires (5). */
    private void strikeMonster4() {
        int dx = monster4().getX() - player.getX();
        int dy = monster4().getY() - player.getY();
        // The arrow is chosen on the axis with the larger distance. For example, dx 50 and dy -10
        // give -4, while dx -5 and dy 20 give -2.
        GameDriver.tap(Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? -4 : -3) : (dy > 0 ? -2 : -1));
        GameDriver.tap('5');
    }

    /** Strikes until monster 4 is dead, at most `taps` times; true if it died. */
    private boolean fightMonster4(int taps) {
        // The loop stops as soon as isReady turns false, which these tests treat as the monster
        // being dead; six frames pass between strikes.
        for (int i = 0; i < taps && monster4().isReady(); i++) {
            strikeMonster4();
            GameDriver.frames(6);
        }
        return !monster4().isReady();
    }

    /** The bag's 50 + 50 starting potions used up, so none is used by itself. */
    private static void emptyPotions() {
        // Uses up every cell holding item 7001 or 7002 by consuming 1000 from each cell.
        for (int id = 7001; id <= 7002; id++) {
            Vector cells = InventoryPanel.getInstance().findItems(id);
            for (int i = 0; i < cells.size(); i++) {
                ((app.screen.Cell) cells.elementAt(i)).consume(1000);
            }
        }
    }

    @Test
    public void monstersPatrolAndOneNoticesChasesAndHitsThePlayerAndTheHpBarDrops() {
        Player2 patrol = (Player2) GameWorld.spriteLayers.monsters.elementAt(0);
        int low = patrol.getX();
        int high = low;
        for (int i = 0; i < 60; i++) {
            GameDriver.frame();
            low = Math.min(low, patrol.getX());
            high = Math.max(high, patrol.getX());
        }
        // After 60 frames the first monster is in state 2, and its x has covered more than 20
        // pixels.
        assertEquals(2, ((Byte) GameDriver.field(patrol, "state")).byteValue());
        assertTrue(high - low > 20);
        Player2 monster = monster4();
        int barBefore = hpBarLength();
        assertEquals(80, barBefore);
        walkRight(40);
        // Forty frames of walking right bring the player within monster 4's notice, so it switches
        // to state 7.
        assertEquals(7, ((Byte) GameDriver.field(monster, "state")).byteValue());
        int hp = player.hp.getValue();
        // Waits up to 300 frames for the first hit. The monster must then be more than 10 pixels
        // (by Manhattan distance) from its post at (380, 220), which shows it chased the player.
        for (int i = 0; i < 300 && player.hp.getValue() == hp; i++) {
            GameDriver.frame();
        }
        assertTrue(player.hp.getValue() < hp);
        assertTrue(Math.abs(monster.getX() - 380) + Math.abs(monster.getY() - 220) > 10);
        // The HUD bar is checked only after 200 more frames, giving it time to catch up with the
        // lower hp.
        GameDriver.frames(200);
        assertTrue(hpBarLength() < barBefore);
    }

    @Test
    public void fireHitsAMonsterWithDamageNumbersAndItDiesDroppingLootThatReachesTheBag() {
        walkRight(40);
        // Damage numbers come from EffectManager's motionPool. Its active list is sampled before
        // each frame advances, so a short-lived number is not missed.
        ObjectPool numbers = (ObjectPool) GameDriver.field(game.stage.EffectManager.getInstance(), "motionPool");
        int hp = hp(monster4());
        boolean numberShown = false;
        for (int i = 0; i < 10 && hp(monster4()) == hp; i++) {
            strikeMonster4();
            for (int j = 0; j < 6; j++) {
                numberShown |= numbers.getActive().size() > 0;
                GameDriver.frame();
            }
        }
        assertTrue(hp(monster4()) < hp);
        assertTrue(numberShown);
        // a drop is gold or a pack of potions, which may roll empty: up to three kills
        boolean granted = false;
        for (int kill = 0; kill < 3 && !granted; kill++) {
            // Before each kill, wait up to 400 frames for monster 4 to be ready again; on the
            // first pass it already is.
            for (int i = 0; i < 400 && !monster4().isReady(); i++) {
                GameDriver.frame();
            }
            // Gold is read from pageFocus, and potions() adds up the counts of both potion ids.
            int gold = player.pageFocus.getValue();
            int items = potions();
            assertTrue(fightMonster4(60));
            // the monster falls, its drop appears on it and flies to the player, who gets it
            for (int f = 0; f < 100 && !granted; f++) {
                GameDriver.frame();
                granted = player.pageFocus.getValue() > gold || potions() > items;
            }
            // The lootPool's "free" vector grows by one per kill. Its last element is the newest
            // drop, which must have finished at the player's exact position.
            Vector used = (Vector) GameDriver.field(GameDriver.field(GameWorld.spriteLayers, "lootPool"), "free");
            assertEquals(kill + 1, used.size());
            LootDrop drop = (LootDrop) used.lastElement();
            assertTrue(drop.isFinished() && drop.getX() == player.getX() && drop.getY() == player.getY());
        }
        assertTrue(granted);
    }

    private static int potions() {
        return InventoryPanel.getInstance().countItems(7001, 0) + InventoryPanel.getInstance().countItems(7002, 0);
    }

    @Test
    public void fireJustAsTheArrowIsLetGoStartsTheAttack() {
        GameCanvasBase.keyState.pressKey(-4);
        GameDriver.frames(3);
        // While -4 is held the action is 2. Releasing it and tapping '5' straight after must
        // switch the action to 3 without a pause in between.
        assertEquals(2, player.getAction());
        GameCanvasBase.keyState.releaseKey(-4);
        GameDriver.tap('5');
        assertEquals(3, player.getAction());
    }

    @Test
    public void skillsCostSpiritAndHit() {
        // 90 px left of the standing monster (out of its notice), facing it: skill 1 dashes to it
        Player2 monster = monster4();
        // Standing 93 pixels to the left of the monster at the same y keeps the player outside its
        // notice. The tap of -4 turns the player to face it.
        player.setPositionDirect(monster.getX() - 93, monster.getY());
        GameDriver.tap(-4);
        int[] keys = {'7', '9', '0'};
        for (int k = 0; k < 3; k++) {
            // Spirit is reset before each skill, so its cost can be measured as the drop from the
            // same starting value.
            player.spirit.reset();
            int sp = player.spirit.getValue();
            int hp = hp(monster4());
            GameDriver.tap(keys[k]);
            assertEquals(sp - BattleManager.skills[k].getSpiritCost(), player.spirit.getValue());
            // Keys '7', '9' and '0' map to actions 71, 73 and 75. The loop then waits up to 60
            // frames for action 1 before trying the next skill.
            assertEquals(new byte[] {71, 73, 75}[k], player.getAction());
            for (int i = 0; i < 60 && player.getAction() != 1; i++) {
                GameDriver.frame();
            }
            // Only the first two skills must hurt or kill the monster. The second one must also
            // leave comboCount at 9.
            if (k < 2) {
                assertTrue("skill " + (k + 1), hp(monster4()) < hp || !monster4().isReady());
            }
            if (k == 1) {
                assertEquals(9, ((Integer) GameDriver.field(player, "comboCount")).intValue());
            }
        }
    }

    @Test
    public void quickItemsAreUsedByKeyAndByThemselvesAtHalfOrLess() {
        InventoryPanel bag = InventoryPanel.getInstance();
        emptyPotions();
        GameDriver.frames(2);
        bag.addItem(SceneData.createItem(7001), 2);
        bag.addItem(SceneData.createItem(7002), 1);
        GameDriver.frames(2);
        int max = player.hp.getMaxValue();
        player.hp.setValue(max * 6 / 10);
        GameDriver.tap('1');
        assertEquals(max * 6 / 10 + max * 30 / 100, player.hp.getValue());
        assertEquals(1, bag.countItems(7001, 0));
        player.hp.setValue(max / 2);
        GameDriver.frames(2);
        assertEquals(max / 2 + max * 30 / 100, player.hp.getValue());
        assertEquals(0, bag.countItems(7001, 0));
        int spMax = player.spirit.getMaxValue();
        // Key '3' uses the single 7002, filling spirit from max - 20 back to max and leaving none
        // in the bag.
        player.spirit.setValue(spMax - 20);
        GameDriver.tap('3');
        assertEquals(spMax, player.spirit.getValue());
        assertEquals(0, bag.countItems(7002, 0));
        GameDriver.frames(2);
        // Once 7002 has run out, the action menu's itemSlotB is cleared to null.
        assertNull(GameDriver.field(GameWorld.getInstance().actionMenu, "itemSlotB"));
    }

    @Test
    public void killsGiveExperienceAndALevelUpRaisesTheStats() {
        walkRight(40);
        int hpMax = player.stats.getStat(8);
        int exp = player.growth.getExp();
        assertTrue(fightMonster4(60));
        // Either the experience rose or the kill already caused a level-up, which passes this
        // check even if experience went down.
        assertTrue(player.growth.getExp() > exp || player.stats.version > 1);
        // Keeps fighting for up to 3000 frames, fighting again each time the monster becomes
        // ready, until the level changes.
        for (int i = 0; i < 3000 && player.stats.version == 1; i++) {
            GameDriver.frame();
            if (monster4().isReady()) {
                fightMonster4(60);
            }
        }
        assertEquals(2, player.stats.version);
        assertTrue(player.stats.getStat(8) > hpMax);
        assertEquals(player.stats.getStat(8), player.hp.getMaxValue());
        // a monster that came back has its one skill once, not once per life
        assertEquals(1, ((Vector) GameDriver.field(monster4(), "skills")).size());
    }

    private void dieToMonster4() {
        emptyPotions();
        walkRight(40);
        // With no potions left, hp 1 cannot be healed automatically, so the monster's next hit
        // brings up a ContinueScreen within 600 frames.
        player.hp.setValue(1);
        GameWorld world = GameWorld.getInstance();
        for (int i = 0; i < 600 && !(world.currentState instanceof ContinueScreen); i++) {
            GameDriver.frame();
        }
        assertTrue(world.currentState instanceof ContinueScreen);
    }

    @Test
    public void atZeroHpThePlayerFallsAndYesReloadsTheSaveInItsStage() {
        int gold = player.pageFocus.getValue();
        // Gold is raised only after the save, so reloading must bring it back to the saved value.
        player.pageFocus.setValue(gold + 777);
        dieToMonster4();
        // -6 answers yes. The reload goes through the stage's IntroScreen, and -5 enters the stage
        // with full hp at the start x of 240.
        GameDriver.tap(-6);
        GameWorld world = GameWorld.getInstance();
        for (int i = 0; i < 200 && !(world.currentState instanceof IntroScreen); i++) {
            GameDriver.frame();
        }
        GameDriver.frames(20);
        GameDriver.tap(-5);
        GameDriver.frames(60);
        assertEquals(4, world.stageY);
        assertTrue(world.isInWorld());
        assertEquals(player.hp.getMaxValue(), player.hp.getValue());
        assertEquals(gold, player.pageFocus.getValue());
        assertEquals(240, player.getX());
    }

    @Test
    public void atZeroHpNoGoesBackToTheTitle() {
        dieToMonster4();
        // -7 answers no, and ten frames later GameFlow's base scene is a TitleScene.
        GameDriver.tap(-7);
        GameDriver.frames(10);
        assertTrue(GameDriver.field(GameFlow.getInstance(), "base") instanceof TitleScene);
    }
}
