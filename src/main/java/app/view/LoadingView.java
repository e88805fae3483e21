package app.view;

import app.graphics.GameCanvasBase;
import app.input.KeyBitRegistry;

import javax.microedition.lcdui.Graphics;

/**
 * The splash of ui.LoadingScreen: when the game has sound it asks whether to turn it on, answered
 * with the soft keys (left yes, right no). Without sound nothing is asked: the view is done at once
 * and has not succeeded.
 */
public class LoadingView {
    private boolean askSound;
    private int width;
    private int height;
    /**
     * The key map already swaps the soft keys; this only tells on which side each answer is drawn.
     */
    private boolean swapKeys;
    private boolean done;
    private boolean accepted;

    public LoadingView(boolean askSound) {
        this.askSound = askSound;
    }

    public void start(int width, int height, boolean swapKeys) {
        this.width = width;
        this.height = height;
        this.swapKeys = swapKeys;
        this.accepted = false;
        this.done = !this.askSound;
    }

    public void update() {
        if (this.done) {
            return;
        }
        // fireMask holds the left soft key, customMask the right one (GameCanvasBase.createKeyState).
        if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.fireMask)) {
            this.accepted = true;
            this.done = true;
        } else if (GameCanvasBase.keyState.isPressed(KeyBitRegistry.customMask)) {
            this.done = true;
        }
    }

    public boolean isDone() {
        return this.done;
    }

    /**
     * True when the player chose sound on.
     */
    public boolean succeeded() {
        return this.accepted;
    }

    public void draw(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);
        g.setColor(0xFFFFFF);
        g.drawString("是否开启声音？", this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.BASELINE);
        int yesAnchor = Graphics.LEFT | Graphics.BOTTOM;
        int noAnchor = Graphics.RIGHT | Graphics.BOTTOM;
        int yesX = 2;
        int noX = this.width - 2;
        if (this.swapKeys) {
            yesAnchor = Graphics.RIGHT | Graphics.BOTTOM;
            noAnchor = Graphics.LEFT | Graphics.BOTTOM;
            yesX = this.width - 2;
            noX = 2;
        }
        g.drawString("是", yesX, this.height - 2, yesAnchor);
        g.drawString("否", noX, this.height - 2, noAnchor);
    }
}
