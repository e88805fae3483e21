/*
 * Tests the rules beneath the combat jobs one at a time. It checks the damage formula with a fixed
 * Attack, death from an overwhelming hit, the level cap of 99, wear on slot 4, a button's pressed
 * action after resetAll, the order in which a looping patrol visits its stops, and
 * TileMap.findPath on a 5 x 5 grid. The game-based tests reuse CombatJobsTest.newGameInStage, so
 * they run with Utils' random seeded with 11. The cursor and path tests build their own objects.
 */
package game.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.GameDriver;
import game.GameWorld;
import game.TileMap;
import game.actor.ItemCursor;
import game.actor.PathNode;
import game.actor.SpawnData;
import game.actor.TargetFollower;
import game.actor.Player2;
import game.unit.combat.Attack;
import game.unit.combat.StatCalculator;
import game.widget.AnimatedButton;
import game.widget.ButtonRegistry;
import java.util.Vector;
import org.junit.Test;

/** The rules the combat jobs rest on: damage, death, the level cap, wear, path finding. */
public class CombatRulesTest {

    private static BattleManager newGame() throws Exception {
        CombatJobsTest.newGameInStage();
        return BattleManager.getInstance();
    }

    @Test
    public void aHitTakesDamageLessTheDefenceShareAndAHitBeyondTheHpKills() throws Exception {
        BattleManager player = newGame();
        Player2 monster = (Player2) GameWorld.spriteLayers.monsters.elementAt(0);
        // Setting min and max damage to the same value leaves the dodge as the only random part of
        // the attack.
        Attack attack = new Attack(monster.stats, 0);
        attack.minDamage = 160;
        attack.maxDamage = 160;
        int hp = player.hp.getValue();
        // a dodge (stat 6, a few percent) takes nothing; the next try lands
        for (int i = 0; i < 20 && player.hp.getValue() == hp; i++) {
            player.behavior.attack(attack);
        }
        // For example, with a capped defence share of 20 the damage is 160 * 80 / 100 = 128. The
        // hit leaves action 24, and the killing hit later leaves action 25.
        int expected = 160 * (100 - StatCalculator.capValue(player.stats.getStat(5))) / 100;
        assertEquals(hp - expected, player.hp.getValue());
        assertEquals(24, player.getAction());
        player.stopCountdown();
        attack.minDamage = 100000;
        attack.maxDamage = 100000;
        for (int i = 0; i < 20 && player.isReady(); i++) {
            player.behavior.attack(attack);
        }
        assertFalse(player.isReady());
        assertEquals(25, player.getAction());
    }

    @Test
    public void levelUpsStopAtTheCap() throws Exception {
        BattleManager player = newGame();
        // A huge experience grant stops at version 99, and hp is refilled to the new stat 8.
        player.growth.grow(1000000000, -1);
        assertEquals(99, player.stats.version);
        assertEquals(player.stats.getStat(8), player.hp.getValue());
    }

    @Test
    public void hitsTakenWearTheRingInSlot4Too() throws Exception {
        BattleManager player = newGame();
        // Sixty random wear calls with the fixed seed reach slot 4 at least once, so the ring's
        // durability timer must drop.
        Building ring = player.squad.getSlot(4);
        int durability = ring.getTimer().getValue();
        for (int i = 0; i < 60; i++) {
            player.squad.damageRandomSlot();
        }
        assertTrue(ring.getTimer().getValue() < durability);
    }

    @Test
    public void aButtonPressAfterResetPlaysItsPressedAction() throws Exception {
        newGame();
        AnimatedButton right = ButtonRegistry.softKeyRight;
        // One step after resetAll and before the press lets the next step see the press as new, so
        // the button ends in mode 3.
        ButtonRegistry.resetAll();
        right.step();
        app.graphics.GameCanvasBase.keyState.pressKey(-7);
        app.graphics.GameCanvasBase.keyState.advanceFrame();
        right.step();
        app.graphics.GameCanvasBase.keyState.releaseKey(-7);
        assertEquals(3, right.animator.getMode());
    }

    @Test
    public void aLoopingPatrolWalkedBackwardReachesTheFirstStopBeforeJumpingToTheLast() {
        Vector stops = new Vector();
        for (int i = 0; i < 3; i++) {
            // Three stops at x 0, 10 and 20, started at index 2 and walked backward. Each stop is
            // current for two updates, and after stop 0 the cursor jumps to stop 2, which gives
            // "11002211".
            stops.addElement(new SpawnData(i * 10, 0, 0));
        }
        ItemCursor cursor = new ItemCursor(new TargetFollower());
        cursor.setSpeed(100, (byte) 2);
        cursor.setStops(stops, 2, false);
        StringBuffer visited = new StringBuffer();
        for (int i = 0; i < 8; i++) {
            cursor.update();
            visited.append(cursor.currentStop().x / 10);
        }
        assertEquals("11002211", visited.toString());
    }

    @Test
    public void findPathTakesTheCheapestRoute() {
        GameDriver.host();
        // 5 x 5, walls on a diagonal from (3,1) to (1,3); from (0,0) to (4,4) with diagonal steps
        String[] rows = {".....", "...#.", "..#..", ".#...", "....."};
        short[][][] cells = new short[1][5][5];
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 5; x++) {
                // Cells are indexed [layer][x][y]. Each '#' becomes 1 and everything else becomes
                // 0.
                cells[0][x][y] = (short) (rows[y].charAt(x) == '#' ? 1 : 0);
            }
        }
        TileMap map = new TileMap(16, 16);
        map.setTiles(null, cells);
        // The path comes back goal first: element 0 is (4, …) and carries the total gCost of 80,
        // and the last element has x 0.
        Vector path = map.findPath(0, 0, 4, 4, true, false);
        // the way round the wall costs 8 straight steps (10 each) or the same with diagonals
        assertEquals(80, ((PathNode) path.elementAt(0)).gCost);
        assertEquals(4, ((PathNode) path.elementAt(0)).x);
        assertEquals(0, ((PathNode) path.elementAt(path.size() - 1)).x);
    }
}
