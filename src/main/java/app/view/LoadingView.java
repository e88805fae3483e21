package app.view;

import game.SaveManager;
import ui.SoundPrompt;

import javax.microedition.lcdui.Graphics;

/**
 * The splash of ui.LoadingScreen: when the game has sound, ui.SoundPrompt asks whether to turn it
 * on (left soft key yes, right no). Without sound nothing is asked: the view is done at once and
 * has not succeeded.
 */
public class LoadingView {
    private boolean askSound;
    private SoundPrompt prompt;
    private boolean done;

    public LoadingView(boolean askSound) {
        this.askSound = askSound;
    }

    /**
     * The prompt places itself and its keys by ScreenConfig, which holds the same size and sides.
     */
    public void start(int width, int height, boolean swapKeys) {
        // Without sound the prompt stays null, and update and draw never reach it.
        this.done = !this.askSound;
        if (this.askSound) {
            this.prompt = new SoundPrompt();
            this.prompt.enter();
        }
    }

    public void update() {
        if (this.done) {
            return;
        }
        // Asked every frame until the prompt finishes. After that, done stays true.
        this.prompt.update();
        this.done = this.prompt.isFinished();
    }

    public boolean isDone() {
        return this.done;
    }

    /**
     * True when the player chose sound on: the prompt leaves the volume above 0 only then.
     */
    public boolean succeeded() {
        // With no prompt this is false, whatever the saved volume level.
        return this.prompt != null && SaveManager.optionLevel != 0;
    }

    public void draw(Graphics g) {
        if (!this.done) {
            this.prompt.render(g);
        }
    }
}
