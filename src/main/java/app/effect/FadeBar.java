/*
 * Moves a panel level between 0 and 100 by a fixed step on each update and draws it with
 * UiRenderer.drawPanel at a fixed position. Forward counts up and backward counts down.
 */
package app.effect;

import javax.microedition.lcdui.Graphics;

import game.widget.UiRenderer;

public class FadeBar implements Effect {
    private int position;
    private byte step;
    private byte value;
    private boolean finished;
    private byte direction; // 1 递增到100, 2 递减到0

    public FadeBar(int position, int step) {
        this.position = position;
        this.step = (byte) step;
    }

    public void resetForward() {
        direction = 1;
        value = 0;
        finished = false;
    }

    public void resetBackward() {
        direction = 2;
        value = 100;
        finished = false;
    }

    public void paint(Graphics g) {
        // At level 0 nothing is drawn, so a finished backward run leaves no panel.
        if (value > 0) {
            UiRenderer.drawPanel(g, position, value);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void update() {
        // Before the first reset, direction is 0, so neither case runs. After finishing, updates
        // do nothing until a reset.
        if (finished) {
            return;
        }
        switch (direction) {
        case 1:
            value += step;
            // The level is clamped so the last frame lands exactly on 100. With step 30 the level
            // goes 0, 30, 60, 90, then 120, which is clamped to 100.
            if (value >= 100) {
                value = 100;
                finished = true;
            }
            break;
        case 2:
            value -= step;
            if (value <= 0) {
                value = 0;
                finished = true;
            }
            break;
        }
    }

}
