package app.scroll;

import app.math.MathUtil;

/**
 * A point moving in a straight line from one place to another, a set number of pixels a step.
 */
public class Scroller {
    private int x;
    private int y;
    private int fromX;
    private int fromY;
    private int toX;
    private int toY;
    private int speed;
    private int accel;
    private int stepSpeed;
    private int travelled;
    private int distance;
    /**
     * Starts done, so advance returns true before any move.
     */
    private boolean done = true;

    public void init(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Pixels moved per step, and what is added to that at every step. */
    public void setTarget(int speed, int accel) {
        // speed is read only by moveTo; accel is read at every step.
        this.speed = speed;
        this.accel = accel;
    }

    /** Starts a move from (fromX, fromY) to (toX, toY). */
    public void moveTo(int fromX, int fromY, int toX, int toY) {
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
        x = fromX;
        y = fromY;
        // Long so the squares cannot overflow int for far-apart points.
        long dx = toX - fromX;
        long dy = toY - fromY;
        // Rounded down: a move of 3 by 4 gives 5.
        distance = (int) MathUtil.sqrt(dx * dx + dy * dy);
        travelled = 0;
        stepSpeed = speed;
        // A zero-length move is done at once, which also keeps advance from dividing by zero.
        done = distance == 0;
        if (done) {
            x = toX;
            y = toY;
        }
    }

    /** One step toward the target; true once it is reached. */
    public boolean advance() {
        if (done) {
            return true;
        }
        travelled += stepSpeed;
        // accel counts from the second step; if it drives stepSpeed to 0 or below, the point stops
        // short of the target.
        stepSpeed += accel;
        if (travelled >= distance) {
            x = toX;
            y = toY;
            done = true;
        } else {
            // The position is interpolated by distance travelled: 2 of 5 along a dx of 4 moves x
            // by 1.
            x = fromX + (toX - fromX) * travelled / distance;
            y = fromY + (toY - fromY) * travelled / distance;
        }
        return done;
    }

    public boolean isDone() {
        return done;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
