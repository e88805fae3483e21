/*
 * Asks whether to continue the game. The left soft key calls startStage on the game world and the
 * right one calls restartGame. render clears the screen and draws the question with both soft
 * keys.
 */
package ui.scene;

import app.graphics.GraphicsUtil;
import app.graphics.ScreenConfig;
import game.GameWorld;
import game.widget.ButtonRegistry;
import ui.Screen;

import javax.microedition.lcdui.Graphics;

public class ContinueScreen implements Screen {
    private boolean done = true;

    public void enter() {
        this.done = false;
    }

    public boolean isTransparent() {
        return true;
    }

    public boolean isFinished() {
        return this.done;
    }

    public void update() {
        if (ButtonRegistry.softKeyLeft.isFinished2()) {
            GameWorld.getInstance().startStage();
        } else if (ButtonRegistry.softKeyRight.isFinished2()) {
            GameWorld.getInstance().restartGame();
        }

    }

    public void render(Graphics g) {
        GraphicsUtil.clearScreen(g);
        g.setColor(16776960);
        // Anchor 17 is HCENTER plus TOP, so the text's top edge sits at mid-height, centered
        // across the screen.
        g.drawString("是否继续游戏？", ScreenConfig.halfWidth, ScreenConfig.halfHeight, 17);
        ButtonRegistry.drawKey(g, (byte)1);
        ButtonRegistry.drawKey(g, (byte)2);
    }
}
