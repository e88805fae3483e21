/*
 * Checks that ObjectPool hands out distinct units, drops a unit from its active list once that
 * unit reports finished after ticks, and hands the same instance out again with its counter reset.
 */
package pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import game.battle.BattleState;

public class ObjectPoolTest {

    /**
     * A unit finishes only on the step that brings its counter to exactly 2, and update zeroes the
     * counter, so the test reads 0 as proof of reset on reuse.
     */
    private static class Unit implements BattleState {
        int steps;
        boolean finished;

        public void update() {
            steps = 0;
            finished = false;
        }

        public void step() {
            steps++;
            finished = steps == 2;
        }

        public void render(Graphics graphics) {
        }

        public boolean isFinished() {
            return finished;
        }

        public BattleState next() {
            return new Unit();
        }
    }

    @Test
    public void releasedUnitIsHandedOutAgainReset() {
        ObjectPool pool = new ObjectPool(new Unit());
        Unit first = (Unit) pool.get();
        Unit second = (Unit) pool.get();
        assertTrue(first != second);
        // Starting at 5, second reaches 6 and then 7 and never equals 2, while first goes 1 then
        // 2, so only first finishes on the second tick.
        second.steps = 5;
        pool.tick();
        assertEquals(2, pool.getActive().size());
        pool.tick();
        assertEquals(1, pool.getActive().size());
        assertSame(second, pool.getActive().elementAt(0));

        Unit again = (Unit) pool.get();
        assertSame(first, again);
        assertEquals(0, again.steps);
        assertEquals(2, pool.getActive().size());
    }
}
