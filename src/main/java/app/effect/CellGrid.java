/*
 * Runs a screen transition on a grid of 4-pixel cells: it seeds a 5×5 lattice of cells with one
 * state, then floods that state outward until the whole grid matches. initGrid fills every cell
 * with the starting value and plants the seeds with the opposite value. Each update spreads the
 * seed value one cell in all four directions and sets finished once no other value remains. paint
 * draws only true cells in black, so forward runs fill the screen and backward runs clear it.
 */
package app.effect;

import javax.microedition.lcdui.Graphics;

import app.graphics.ScreenConfig;

public class CellGrid implements Effect {
    private int cellSize;
    private int rowCount;
    private int columnCount;
    private boolean[][] cells;   // 像素状态矩阵:[行][列]
    private boolean aliveValue;
    private boolean finished;

    private void initGrid(boolean defaultValue) {
        cellSize = 4;
        // The first index comes from the screen width, so it is the horizontal axis: paint uses it
        // as x. A 240-pixel-wide screen gives 60.
        rowCount = ScreenConfig.screenWidth / cellSize;
        columnCount = ScreenConfig.screenHeight / cellSize;
        cells = new boolean[rowCount][columnCount];
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < columnCount; c++) {
                cells[r][c] = defaultValue;
            }
        }
        // 启动扩散效果
        aliveValue = !defaultValue;
        finished = false;
        // Seeds sit where r*rowCount/6-1 lands. With rowCount 60 that is 9, 19, 29, 39 and 49; the
        // -1 keeps the last seed inside the array. Each axis needs at least 6 cells, or the index
        // becomes -1.
        int gridN = 6;
        for (int r = 1; r < gridN; r++) {
            for (int c = 1; c < gridN; c++) {
                cells[r * rowCount / gridN - 1][c * columnCount / gridN - 1] = aliveValue;
            }
        }
    }

    public void resetForward() {
        initGrid(false);
    }


    public void resetBackward() {
        initGrid(true);
    }

    public void paint(Graphics g) {
        g.setColor(0);
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < columnCount; c++) {
                if (cells[r][c]) {
                    g.fillRect(cellSize * r, cellSize * c, cellSize, cellSize);
                }
            }
        }
    }

    public boolean isFinished() {
        if (finished) {
            return true;
        }
        return false;
    }

    public void update() {
        // Both arrays are sized to the whole grid because, at the first frame of a backward run,
        // nearly every cell can match.
        int[] actR = new int[rowCount * columnCount];
        int[] actC = new int[rowCount * columnCount];
        int actIndex = 0;
        // 筛选出需要扩散的单元
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < columnCount; c++) {
                if (aliveValue) {
                    if (cells[r][c]) {
                        actR[actIndex] = r;
                        actC[actIndex] = c;
                        actIndex++;
                    }
                } else if (!aliveValue) {
                    if (!cells[r][c]) {
                        actR[actIndex] = r;
                        actC[actIndex] = c;
                        actIndex++;
                    }
                }
            }
        }
        // 扩散四周，生效状态
        for (int i = 0; i < actIndex; i++) {
            cells[actR[i]][actC[i]] = aliveValue;
            // The edge checks stop the spread at the grid border instead of wrapping around.
            if (actR[i] != rowCount - 1) {
                cells[actR[i] + 1][actC[i]] = aliveValue;
            }
            if (actR[i] != 0) {
                cells[actR[i] - 1][actC[i]] = aliveValue;
            }
            if (actC[i] != columnCount - 1) {
                cells[actR[i]][actC[i] + 1] = aliveValue;
            }
            if (actC[i] != 0) {
                cells[actR[i]][actC[i] - 1] = aliveValue;
            }
        }
        // The finish check looks for the value being spread: all true going forward, none true
        // going backward.
        if (aliveValue) {
            finished = allAlive();
        } else if (!aliveValue) {
            finished = allDead();
        }
    }

    private boolean allAlive() {
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < columnCount; c++) {
                if (!cells[r][c]) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean allDead() {
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < columnCount; c++) {
                if (cells[r][c]) {
                    return false;
                }
            }
        }
        return true;
    }

}
