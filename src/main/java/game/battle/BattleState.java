package game.battle;

import javax.microedition.lcdui.Graphics;

/**
 * Per-frame hooks of a game unit: reset, logic step and rendering.
 */
public interface BattleState {
    void update();

    void step();

    void render(Graphics graphics);

    /**
     * Returns true once the unit is done. Callers then stop stepping it and switch to next().
     */
    boolean isFinished();

    BattleState next();
}
