/*
 * Moves a turret shot along an angle in fixed-point coordinates and turns it into an exploding
 * hit. step() runs a small state machine: state 1 flies and checks for overlap with any active
 * Soldier, state 2 plays the hit animation and damages soldiers under its points, and state 3
 * waits for the animation before calling setActive(true). update() resets the shot to state 1, and
 * launch() supplies start position, angle and speed. The level reference must be set before step()
 * runs, because step() reads its enemies pool.
 */
package app.arena;

import app.geometry.Point;
import app.geometry.Rect;
import app.graphics.ScreenConfig;
import app.math.Fixed;
import app.math.FixedMath;
import game.battle.BattleState;
import game.battle.Entity;
import java.util.Vector;

public class Projectile extends Entity implements BattleState {
    private Fixed fixedX;
    private Fixed fixedY;
    private Fixed angle;
    private int speed;
    private byte state;
    public Level level;

    private void setState(byte nextState) {
        state = nextState;
    }

    public Projectile() {
        // Both info setters receive 3002003, one of the frame ids that Level.loadResources loads.
        info.setElevation(3002003);
        info.setGridX(3002003);
        attachAnimation();
    }

    @Override
    public void step() {
        switch (state) {
            case 1: {
                // Position is kept as Fixed so that fractional movement from cos and sin times
                // speed adds up between frames; only the integer value goes to setPosition.
                fixedX = FixedMath.add(FixedMath.multiply(FixedMath.cos(angle), new Fixed(speed)), fixedX);
                fixedY = FixedMath.add(FixedMath.multiply(FixedMath.sin(angle), new Fixed(speed)), fixedY);
                setPosition(fixedX.value(), fixedY.value());
                Vector vector = level.enemies.getActive();
                Rect field = getField();
                int i = vector.size();
                // The first overlapping soldier ends the scan; no damage is dealt here, only by
                // the explosion in state 2.
                while (--i >= 0) {
                    if (field.intersects(((Soldier) vector.elementAt(i)).getField())) {
                        animator.setFrame(1);
                        setState((byte) 2);
                        break;
                    }
                }
                // This runs even after a hit, so a shot that leaves the screen in the same step
                // goes straight to state 3 and deals no explosion damage.
                checkBounds();
                break;
            }
            case 2: {
                int j = 0;
                // Every explosion point of the current frame damages each soldier whose field
                // contains it. This repeats each step until the animation ends, so one shot can
                // cost a soldier several hits.
                while (animator.getPoint(j) != null) {
                    Point point = animator.getPoint(j);
                    Vector vector = level.enemies.getActive();
                    int i = vector.size();
                    while (--i >= 0) {
                        Soldier enemy = (Soldier) vector.elementAt(i);
                        if (enemy.getField().containsPoint(point.x, point.y)) {
                            enemy.applyDamage(1);
                        }
                    }
                    ++j;
                }
                if (animator.isDone()) {
                    setState((byte) 3);
                }
                break;
            }
            case 3: {
                if (animator.isDone()) {
                    setActive(true);
                }
                break;
            }
        }
        animator.update();
    }

    private void checkBounds() {
        if (posX < 0 || posX > ScreenConfig.screenWidth || posY < 0 || posY > ScreenConfig.screenHeight) {
            setState((byte) 3);
        }
    }

    /**
     * Does not change state; the shot flies only after update() has set state 1.
     */
    public void launch(short startX, short startY, int angle, int moveSpeed) {
        fixedX = new Fixed(startX);
        fixedY = new Fixed(startY);
        this.angle = new Fixed(angle);
        speed = moveSpeed;
        animator.setFrame(0);
    }

    @Override
    public BattleState next() {
        return new Projectile();
    }

    @Override
    public void update() {
        setState((byte) 1);
        setActive(false);
    }

    public Rect getField() {
        return animator.getRect();
    }
}
