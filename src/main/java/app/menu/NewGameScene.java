/*
 * A transparent confirmation screen for starting a new game. If no saved record exists, entry
 * restarts the game at once and the screen stays finished. Otherwise it shows a warning and waits
 * for a choice. The left soft key wipes the records and restarts; the right soft key cancels.
 */
package app.menu;

import game.GameFlow;
import game.SaveManager;
import game.widget.ButtonRegistry;
import game.widget.UiRenderer;
import ui.Screen;

import javax.microedition.lcdui.Graphics;

public class NewGameScene implements Screen {
    private boolean finished = true;

    @Override
    public void enter() {
        if (SaveManager.getHasRecord()) {
            UiRenderer.getInstance().setText("\u65B0\u6E38\u620F\u4F1A\u6E05\u7A7A\u6240\u6709\u8BB0\u5F55\uFF0C\u662F\u5426\u7EE7\u7EED\uFF1F");
            this.finished = false;
        } else {
            GameFlow.getInstance().restartGame();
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
            // The order matters: records are deleted and the flag is cleared and persisted before
            // the restart, so the new game does not see the old save.
            SaveManager.deleteAllRecords();
            SaveManager.setHasRecord(false);
            SaveManager.saveHasRecord();
            GameFlow.getInstance().restartGame();
            // Button states are reset on both exits, so a key completion is not consumed again by
            // the next screen.
            ButtonRegistry.resetAll();
            this.finished = true;
        } else if (ButtonRegistry.softKeyRight.isFinished2()) {
            ButtonRegistry.resetAll();
            this.finished = true;
        }
    }

    @Override
    public void render(Graphics g) {
        if (this.finished) {
            return;
        }
        UiRenderer.getInstance().paint(g);
        ButtonRegistry.drawKey(g, (byte) 1);
        ButtonRegistry.drawKey(g, (byte) 2);
    }
}
