/*
 * Holds a button drawn from an Animation frame, or as a text label when it has no animator, that
 * plays a press effect when its key is pressed or its area is touched. step() runs once per frame:
 * it checks canInteract() while idle, then advances the press, which ends by restoring the normal
 * frame. isFinished2() is true only for the step in which a press ended.
 */
package game.widget;

import app.sprite.Animation;
import app.graphics.GameCanvasBase;
import app.graphics.GraphicsUtil;
import game.Input;

import javax.microedition.lcdui.Graphics;

public class AnimatedButton extends TextLabel {
    private boolean animating;
    private String label;
    /**
     * Frame shown at rest; altFrame starts equal to it.
     */
    private short normalFrame;
    private short pressedFrame;
    private short altFrame;
    /**
     * Position in shakeOffsets during a text-only press.
     */
    private short frameIndex;
    // vertical offsets for the press effect of a text-only button
    private static final byte[] shakeOffsets = new byte[] { 1, 3, -1, 0 };
    private boolean altActive;
    private boolean finished;

    /**
     * The last argument only sets the animation rate to 2. The altActive field still starts false,
     * so applyFrame uses normalFrame.
     */
    public AnimatedButton(Animation animation, int normalFrame, int pressedFrame,
                   boolean altActive) {
        animator = new Animation(animation);
        this.normalFrame = (short) normalFrame;
        this.altFrame = (short) normalFrame;
        this.pressedFrame = (short) pressedFrame;
        animator.setFrame(normalFrame);
        if (altActive) {
            animator.setRate(2);
        }
        // The touch area comes from the bounds of frame 0 and is refreshed by setX and setY.
        this.area = animator.getFrameBounds(0);
        this.altActive = false;
    }

    /**
     * Ignores a new press while one is still playing.
     */
    private void startIfIdle() {
        if (animating) {
            return;
        }
        beginAnimation();
    }

    private void beginAnimation() {
        if (animator != null) {
            animator.setFrame(pressedFrame);
        }
        frameIndex = 0;
        animating = true;
    }

    private void endAnimation() {
        if (animator != null) {
            applyFrame();
        }
        frameIndex = 0;
        animating = false;
    }

    /**
     * Stops any press at once and shows the rest frame, the same as endAnimation.
     */
    public void reset() {
        if (animator != null) {
            applyFrame();
        }
        frameIndex = 0;
        animating = false;
    }

    private void applyFrame() {
        if (altActive) {
            animator.setFrame(altFrame);
        } else {
            animator.setFrame(normalFrame);
        }
    }

    public void render(Graphics g) {
        int y;
        int x;
        if (animator != null) {
            animator.drawAt(g, getX(), getY());
        } else {
            if (label == null) {
                return;
            }
            if (!animating) {
                x = getX();
                y = getY();
                GraphicsUtil.drawText(g, label, x, y, this.anchor);
            } else {
                x = getX();
                y = getY();
                // During a text press the label moves by 1, 3, -1, then 0 pixels, one offset per
                // step.
                y += (int) shakeOffsets[frameIndex];
                GraphicsUtil.drawText(g, label, x, y, this.anchor);
            }
            return;
        }
    }

    public void step() {
        if (!animating) {
            // A press can only start while idle; the hit argument is not read by tryStart.
            tryStart(this.mode);
        }
        advanceAnimation();
    }

    private void advanceAnimation() {
        finished = false;
        if (animating) {
            if (animator != null) {
                // The press ends once the animator's mode equals pressedFrame and its animation is
                // done; finished stays true only until the next step clears it.
                if (animator.getMode() == pressedFrame) {
                    if (animator.isDone()) {
                        endAnimation();
                        finished = true;
                    }
                }
                animator.update();
            } else {
                frameIndex++;
                // A text press lasts as many steps as there are offsets, four here.
                if (frameIndex >= shakeOffsets.length) {
                    endAnimation();
                    finished = true;
                }
            }
        } else if (animator != null) {
            animator.update();
        }
    }

    public void setX(int x) {
        super.setX(x);
        if (animator != null) {
            area = animator.getFrameBounds(0);
        }
    }

    public void setY(int y) {
        super.setY(y);
        if (animator != null) {
            area = animator.getFrameBounds(0);
        }
    }

    public boolean isFinished2() {
        return finished;
    }

    private void tryStart(int hit) {
        if (canInteract()) {
            startIfIdle();
        }
    }

    /**
     * Active when the key mask, if any, is pressed, or when the touch query mode holds in area.
     */
    protected boolean canInteract() {
        // A keyMask of -1 means no key is bound, so only touch can trigger the button; either
        // source alone is enough.
        boolean active = false;
        if (keyMask != -1 && GameCanvasBase.keyState.isPressed(keyMask)) {
            active = true;
        }
        if (area != null && Input.isTouchIn(area, mode)) {
            active = true;
        }
        return active;
    }
}
