/*
 * A transparent screen for resuming play. On entry, if a saved record exists, it passes the saved
 * stage X and Y to the game world and stays finished. Otherwise it shows a notice and stays open
 * until the left soft key completes.
 */
package app.menu;

import game.GameWorld;
import game.SaveManager;
import game.widget.ButtonRegistry;
import game.widget.UiRenderer;
import ui.Screen;

import javax.microedition.lcdui.Graphics;

public class ContinueScene implements Screen {
    /**
     * Starts true, so the screen counts as done unless enter() finds no saved record.
     */
    private boolean finished = true;

    @Override
    public void enter() {
        if (!SaveManager.getHasRecord()) {
            UiRenderer.getInstance().setText("\u5F00\u59CB\u6E38\u620F\u540E\u624D\u80FD\u7EE7\u7EED\u6E38\u620F");
            this.finished = false;
        } else {
            GameWorld.getInstance().handleAction(SaveManager.progress.stageX, SaveManager.progress.stageY);
        }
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
        if (ButtonRegistry.softKeyLeft.isFinished2()) {
            this.finished = true;
        }
    }

    @Override
    public void render(Graphics g) {
        // Skips drawing after the notice is dismissed and on the direct-resume path, where no text
        // was set.
        if (this.finished) {
            return;
        }
        UiRenderer.getInstance().paint(g);
        ButtonRegistry.drawKey(g, (byte) 1);
    }
}
