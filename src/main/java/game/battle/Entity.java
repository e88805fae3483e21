/*
 * Base for positioned, drawable objects: keeps a short-truncated position mirrored into an
 * optional Animation, a flag read through isFinished, and a Cell whose toLocation builds the
 * animation in attachAnimation. Subclasses supply step; render draws at the raw position.
 */
package game.battle;

import app.sprite.Animation;

import javax.microedition.lcdui.Graphics;

public abstract class Entity {
    public Cell info = new Cell();
    protected short posX;
    protected short posY;
    public Animation animator;
    private boolean active;

    public final void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }

    public void setX(int x) {
        this.posX = (short) x;
        if (animator != null) {
            animator.setX(x);
        }
    }

    public void setY(int y) {
        this.posY = (short) y;
        if (animator != null) {
            animator.setY(y);
        }
    }

    public final int getX() {
        return posX;
    }

    public final int getY() {
        return posY;
    }

    /**
     * Returns the flag set by setActive; the Actor update loops remove an entry when this is true.
     */
    public final boolean isFinished() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public abstract void step();

    public void render(Graphics graphics) {
        if (animator == null) {
            return;
        }
        animator.drawAt(graphics, posX, posY);
    }

    public final void attachAnimation() {
        animator = info.toLocation();
    }

    public void detachAnimation() {
        animator = null;
    }
}
