package app.sprite;

import javax.microedition.lcdui.Graphics;

import app.geometry.Point;
import app.geometry.Rect;
import app.image.ImageSet;
import app.image.Sprite;
import app.util.Utils;

/**
 * Plays the actions of a sprite definition over its image: one action at a time, one step per
 * rate ticks, drawn at an anchor position with a transform (the MIDP Sprite.TRANS_* codes).
 */
public class Animation {
    public Sprite sprite;
    private ImageSet images;
    private int action;
    private int step;
    private int ticks;
    /**
     * At 1, each update call moves one step.
     */
    private int rate = 1;
    private int transform;
    private boolean playing = true;
    private boolean done;
    private int x;
    private int y;

    public Animation(ImageSet images, Sprite sprite) {
        this.images = images;
        this.sprite = sprite;
    }

    /** A copy that shares the images and the sprite definition but plays on its own. */
    public Animation(Animation other) {
        // Shares images and sprite, so only the play state and position are its own.
        this.images = other.images;
        this.sprite = other.sprite;
        this.action = other.action;
        this.step = other.step;
        this.ticks = other.ticks;
        this.rate = other.rate;
        this.transform = other.transform;
        this.playing = other.playing;
        this.done = other.done;
        this.x = other.x;
        this.y = other.y;
    }

    /** Plays the action from its first step. */
    public void setFrame(int action) {
        this.action = action;
        // reset keeps the transform, rate and position.
        reset();
    }

    public int getMode() {
        return action;
    }

    /** The step within the current action. */
    public int getFrame() {
        return step;
    }

    /** The sprite frame shown at the current step. */
    public int getCurrentFrame() {
        return sprite.getFrameAt(action, step);
    }

    public void setTransform(int transform) {
        this.transform = transform;
    }

    public int getTransform() {
        return transform;
    }

    /** The number of update calls each step lasts. */
    public void setRate(int ticks) {
        // A rate of 0 or less acts as 1, since ticks reaches it on the first update.
        this.rate = ticks;
    }

    /** While off, the animation is neither advanced nor drawn. */
    public void setPlaying(boolean on) {
        this.playing = on;
    }

    public void reset() {
        step = 0;
        ticks = 0;
        done = false;
    }

    /**
     * One tick. A looping action wraps to its first step; a play-once action stays on its last
     * step and is done once that step has run its time.
     */
    public void update() {
        // A finished action stays on its last step until setFrame or reset.
        if (!playing || done) {
            return;
        }
        ticks++;
        // At rate 3, every third call moves a step.
        if (ticks < rate) {
            return;
        }
        ticks = 0;
        // A one-step looping action stays on step 0; a one-step play-once action is done after
        // rate ticks.
        if (step + 1 < sprite.getLength(action)) {
            step++;
        } else if (sprite.isLooping(action)) {
            step = 0;
        } else {
            done = true;
        }
    }

    public boolean isDone() {
        return done;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /** Draws the current frame at the position. */
    public void draw(Graphics g) {
        drawAt(g, x, y);
    }

    /** Draws the current frame, with the transform, anchored at (x, y). */
    public void drawAt(Graphics g, int x, int y) {
        if (playing) {
            sprite.drawFrame(g, images.getImage(), getCurrentFrame(), transform, x, y);
        }
    }

    public void drawFrame(Graphics g, int frame, int transform, int x, int y) {
        // Ignores the playing flag and draws the given frame and transform.
        sprite.drawFrame(g, images.getImage(), frame, transform, x, y);
    }

    /**
     * Draws a row of frames, one per digit (the frame index is the digit), spacing pixels apart;
     * the anchor places the row's box.
     */
    public void draw(Graphics g, int[] digits, int x, int y, int spacing, int anchor) {
        // Starts at minus spacing so n frames add only n - 1 gaps: widths 8 and 8 with spacing 2
        // give 18.
        int width = -spacing;
        int height = 0;
        for (int i = 0; i < digits.length; i++) {
            Rect r = sprite.frameBounds(digits[i], 0);
            width += r.width + spacing;
            if (r.height > height) {
                height = r.height;
            }
        }
        // TOP, or no vertical flag, leaves y as it is.
        x = Utils.alignX(x, width, anchor);
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        }
        for (int i = 0; i < digits.length; i++) {
            Rect r = sprite.frameBounds(digits[i], 0);
            // Subtracting the frame's offset puts its left edge at x and its top at y.
            drawFrame(g, digits[i], 0, x - r.x, y - r.y);
            x += r.width + spacing;
        }
    }

    /** The bounds of a sprite frame at the position. */
    public Rect getFrameBounds(int frame) {
        // Untransformed, unlike getRect.
        Rect rect = sprite.frameBounds(frame, 0);
        rect.translate(x, y);
        return rect;
    }

    /** The bounds of the current frame, with the transform, at the position. */
    public Rect getRect() {
        Rect rect = sprite.frameBounds(getCurrentFrame(), transform);
        rect.translate(x, y);
        return rect;
    }

    /** The i-th hit rectangle of the current frame at the position, or null. */
    public Rect getHitRect(int i) {
        Rect rect = sprite.getHitRect(getCurrentFrame(), i, transform);
        // The null past the last rectangle is passed on unmoved.
        if (rect != null) {
            rect.translate(x, y);
        }
        return rect;
    }

    /** The i-th point of the current frame at the position, or null past the last. */
    public Point getPoint(int i) {
        Point point = sprite.getPoint(getCurrentFrame(), i, transform);
        if (point != null) {
            point.translate(x, y);
        }
        return point;
    }

    public int getFlags(int frame) {
        return sprite.getFlags(frame);
    }
}
