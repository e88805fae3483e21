/*
 * Flashes the whole screen through a list of colours, one per update, for frameCount updates. Both
 * resets restart at the first colour.
 */
package app.effect;

import javax.microedition.lcdui.Graphics;

import app.graphics.GraphicsUtil;

public class FrameAnimation implements Effect {
    private int[] frames;        
    private int frameCount;
    private int frameIndex;

    public FrameAnimation(int[] frames, int frameCount) {
        this.frames = frames;
        this.frameCount = frameCount;
    }

    public void resetForward() {
        frameIndex = 0;
    }

    public void resetBackward() {
        frameIndex = 0;
    }

    public void paint(Graphics g) {
        if (!isFinished()) {
            // Colours repeat when frameCount is larger than the array. With 3 colours and
            // frameCount 7, the colours shown are 0, 1, 2, 0, 1, 2, 0.
            int colorIndex = frameIndex % frames.length;
            GraphicsUtil.fillScreen(g, frames[colorIndex]);
        }
    }

    public boolean isFinished() {
        // Nothing is painted once frameIndex reaches frameCount.
        return frameIndex >= frameCount;
    }

    public void update() {
        if (!isFinished()) {
            frameIndex++;
        }
    }


}
