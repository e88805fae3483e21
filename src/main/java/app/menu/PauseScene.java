/*
 * A transparent pause overlay. enter() opens it, it draws an outlined label centred on a cleared
 * screen with a key hint, and it closes when the down direction button completes.
 */
package app.menu;

import app.graphics.GraphicsUtil;
import app.graphics.ScreenConfig;
import game.widget.ButtonRegistry;
import ui.Screen;

import javax.microedition.lcdui.Graphics;

/**
 * Pause scene.
 * Shows pause text and exits on down key.
 */
public class PauseScene implements Screen {

    /**
     * Starts true from the constructor, so the pause screen only counts as active between enter()
     * and the down key.
     */
    private boolean finished;

    public PauseScene() {
        this.finished = true;
    }

    @Override
    public void enter() {
        this.finished = false;
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    @Override
    public boolean isFinished() {
        return this.finished;
    }

    @Override
    public void update() {
        if (ButtonRegistry.dpadDown.isFinished2()) {
            this.finished = true;
        }
    }

    @Override
    public void render(Graphics g) {
        // The screen is cleared even though the scene reports itself as transparent, so nothing
        // beneath shows through.
        GraphicsUtil.clearScreen(g);

        // Draw pause text
        GraphicsUtil.drawOutlinedText(g, "\u6682\u505C",
                ScreenConfig.halfWidth,
                ScreenConfig.halfHeight,
                0xf0f038, 0x803828, 65);

        // Key hint 4 is drawn, matching the down-key exit tested in update().
        ButtonRegistry.drawKey(g, (byte) 4);
    }
}
