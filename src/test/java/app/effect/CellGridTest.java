/*
 * Checks that CellGrid's finished flag follows each reset. After a run to the end, both
 * resetBackward and resetForward clear the flag until update runs the grid to its end again.
 * ScreenConfig gets its size before the grid is constructed.
 */
package app.effect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.graphics.ScreenConfig;

import org.junit.Test;

public class CellGridTest {

    private static void runToEnd(CellGrid grid) {
        // At most 100 updates, so a grid that never finishes fails the assertion below instead of
        // looping forever.
        for (int i = 0; i < 100 && !grid.isFinished(); i++) {
            grid.update();
        }
        assertTrue(grid.isFinished());
    }

    @Test
    public void aGridResetAfterARunIsNotFinishedUntilItRunsAgain() {
        ScreenConfig.setScreenSize(240, 320);
        CellGrid grid = new CellGrid();
        grid.resetForward();
        runToEnd(grid);
        grid.resetBackward();
        assertFalse(grid.isFinished());
        runToEnd(grid);
        grid.resetForward();
        assertFalse(grid.isFinished());
    }
}
