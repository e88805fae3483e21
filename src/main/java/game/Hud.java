package game;

import javax.microedition.lcdui.Graphics;

/**
 * The world's display while no battle session runs (GameWorld draws the battle HUD, PlayScene,
 * while one does). Callers set its mode and layer (8 on returning to the game and to the title
 * menu, 5 at the stage 4-1 gate), clear it when a stage is entered, reset it when sound is
 * switched on and refresh it when the player is hurt. No caller gives it anything to draw.
 */
public class Hud {

    private static Hud instance;

    private byte mode;

    private byte layer;

    public static Hud getInstance() {
        // Created on first use and kept for the rest of the run.
        if (instance == null) {
            instance = new Hud();
        }
        return instance;
    }

    private Hud() {
    }

    public static void update() {
    }

    public static void render(Graphics g) {
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setLayer(byte layer) {
        this.layer = layer;
    }

    /**
     * Puts mode and layer back to 0. Of the resets, only this one changes them.
     */
    public void clear() {
        this.mode = 0;
        this.layer = 0;
    }

    public void reset() {
    }

    public void refresh() {
    }
}
