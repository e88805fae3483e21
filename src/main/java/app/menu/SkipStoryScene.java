/*
 * A transparent confirmation screen for skipping the story. On entry it resets buttons and shows
 * its prompt. The left soft key stops everything through GameFlow and closes; the right soft key
 * closes without change.
 */
package app.menu;

import game.GameFlow;
import game.widget.ButtonRegistry;
import game.widget.UiRenderer;
import ui.Screen;

import javax.microedition.lcdui.Graphics;

/**
 * Skip story confirmation dialog.
 * Confirms whether to skip the story.
 */
public class SkipStoryScene implements Screen {

    private boolean finished;

    public SkipStoryScene() {
        this.finished = true;
    }

    @Override
    public void enter() {
        // Resetting first prevents a key completion carried over from the story from answering the
        // prompt.
        ButtonRegistry.resetAll();
        UiRenderer.getInstance().setText("\u7CBE\u5F69\u5267\u60C5\u600E\u80FD\u9519\u8FC7\uFF1F\u662F\u5426\u786E\u8BA4\u8DF3\u8FC7\u5267\u60C5\uFF1F");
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
        if (ButtonRegistry.softKeyLeft.isFinished2()) {
            // Left confirms the skip by stopping all flow activity before closing.
            GameFlow.stopAll();
            this.finished = true;
        } else if (ButtonRegistry.softKeyRight.isFinished2()) {
            this.finished = true;
        }
    }

    @Override
    public void render(Graphics g) {
        // A backing panel at level 60 is drawn before the text so the prompt stands apart from the
        // scene beneath.
        UiRenderer.drawPanel(g, 0, 60);
        UiRenderer.getInstance().paint(g);
        ButtonRegistry.drawKey(g, (byte) 1);
        ButtonRegistry.drawKey(g, (byte) 2);
    }
}
